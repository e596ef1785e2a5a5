/*
 * Stand-in for ML Kit's barcode result (see BarcodeScanner): it holds the decoded text.
 */
package com.google.mlkit.vision.barcode.common;

public class Barcode {

    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
