/*
 * Stand-in for ML Kit's barcode scanning: its decoder is a native Android library that cannot load
 * on this host, so its task would never complete. ZXing core does the decoding here.
 */
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {

    public static BarcodeScanner getClient() {
        return new BarcodeScanner();
    }
}
