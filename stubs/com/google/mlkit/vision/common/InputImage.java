/*
 * Stand-in for ML Kit's input image (see BarcodeScanner): it keeps the luminance of a camera frame,
 * its first (Y) plane, for ZXing. The rotation is not needed, as ZXing finds QR codes at any angle.
 */
package com.google.mlkit.vision.common;

import android.media.Image;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.nio.ByteBuffer;

public class InputImage {

    public final LuminanceSource luminance;

    private InputImage(LuminanceSource luminance) {
        this.luminance = luminance;
    }

    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return new InputImage(new PlanarYUVLuminanceSource(data, plane.getRowStride(), image.getHeight(),
                0, 0, image.getWidth(), image.getHeight(), false));
    }
}
