/*
 * Stand-in for ML Kit's barcode scanner: its decoder is a native Android library that cannot load
 * on this host. ZXing core decodes the frame's luminance instead.
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

public class BarcodeScanner {

    /** Completes with the code found in the image, or an empty list when it holds none. */
    public Task<List<Barcode>> process(InputImage image) {
        List<Barcode> barcodes = new ArrayList<>();
        try {
            String text = new MultiFormatReader()
                    .decode(new BinaryBitmap(new HybridBinarizer(image.luminance))).getText();
            barcodes.add(new Barcode(text));
        } catch (ReaderException e) {
            // No code in this frame.
        }
        return Tasks.forResult(barcodes);
    }

    public void close() {
    }
}
