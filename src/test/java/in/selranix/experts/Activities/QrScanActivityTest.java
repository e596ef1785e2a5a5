/*
 * Drives the CameraX scanning screen without a device. Before each test a back camera is
 * registered in the camera shadows, the screen is built with retailer extras, and bound polls
 * until CameraX has bound both the preview and analysis use cases. frame builds a synthetic YUV
 * image whose Y plane is a rendered QR code, which is fed straight to the analyzer. One test
 * checks that the decoded text returns in both the activity result and a local broadcast; the
 * other follows the permission request.
 */
package in.selranix.experts.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.os.Looper;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

/** Robolectric's camera shadows stand in for the phone's back camera; the test plays its frames. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QrScanActivityTest {

    /**
     * Frames are square, so a frame's luminance holds 240 × 240 = 57,600 bytes.
     */
    private static final int SIZE = 240;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void addBackCamera() {
        // These characteristics describe a back-facing, fully capable camera with orientation,
        // active array and auto-exposure, focus and white-balance modes for CameraX to select.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = Shadow.extract(characteristics);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        camera.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        camera.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        camera.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
        camera.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {CameraCharacteristics.CONTROL_AE_MODE_ON});
        camera.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {CameraCharacteristics.CONTROL_AF_MODE_AUTO});
        camera.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {CameraCharacteristics.CONTROL_AWB_MODE_AUTO});
        StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
        // Each of the three resolutions is offered in three output formats, giving CameraX stream
        // sizes to choose from.
        for (Size size : new Size[] {new Size(1920, 1080), new Size(1280, 720), new Size(640, 480)}) {
            streams.addOutputSize(ImageFormat.PRIVATE, size).addOutputSize(ImageFormat.YUV_420_888, size)
                    .addOutputSize(0x21, size);
        }
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams.build());
        // The camera is registered with the CameraManager shadow under id "0".
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    private QrScanActivity start() {
        // These are the extras the scan test later expects to be echoed back unchanged.
        Intent intent = new Intent(app, QrScanActivity.class).putExtra("type", "retailer").putExtra("textID", "txtRetailer");
        return Robolectric.buildActivity(QrScanActivity.class, intent).setup().get();
    }

    /** Waits for CameraX to bind the activity's analysis and returns it, or null. */
    private ImageAnalysis bound(QrScanActivity activity) throws InterruptedException {
        // The loop runs up to 200 rounds of 50 ms, about ten seconds, and each round idles the
        // main looper so the provider listener and LiveData delivery can run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The fields are private, so they are read by reflection; analysisUseCase is null
            // until the screen has built it, so it is checked before asking the provider.
            ImageAnalysis analysis = ReflectionHelpers.getField(activity, "analysisUseCase");
            ProcessCameraProvider provider = ReflectionHelpers.getField(activity, "cameraProvider");
            // Only when both preview and analysis are bound is the analyzer returned.
            if (analysis != null && provider.isBound(analysis)
                    && provider.isBound((Preview) ReflectionHelpers.getField(activity, "previewUseCase"))) {
                return analysis;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** A camera frame whose Y plane holds the given text as a QR code, or nothing when it is null. */
    private ImageProxy frame(String text) throws Exception {
        final byte[] luminance = new byte[SIZE * SIZE];
        BitMatrix code = text == null ? new BitMatrix(SIZE) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        for (int i = 0; i < luminance.length; i++) {
            // Pixel i sits at column i % SIZE and row i / SIZE, so i = 241 maps to (1, 1). A set
            // module becomes black 0 and the rest white 255. A null text gives an empty matrix and
            // so an all-white frame.
            luminance[i] = code.get(i % SIZE, i / SIZE) ? 0 : (byte) 255;
        }
        // A single plane with row stride SIZE and pixel stride 1 describes the tightly packed
        // luminance; no chroma planes are supplied.
        final Image.Plane plane = new Image.Plane() {
            public int getRowStride() { return SIZE; }
            public int getPixelStride() { return 1; }
            public ByteBuffer getBuffer() { return ByteBuffer.wrap(luminance); }
        };
        final Image image = new Image() {
            public int getFormat() { return ImageFormat.YUV_420_888; }
            public int getWidth() { return SIZE; }
            public int getHeight() { return SIZE; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return new Plane[] {plane}; }
            public void close() { }
        };
        // ImageInfo is an interface, so a dynamic proxy answers every call with 0.
        final ImageInfo info = (ImageInfo) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ImageInfo.class}, (proxy, method, args) -> 0);
        // Only getImage and getImageInfo return something. Every other method answers null, which
        // does nothing for void calls such as close but throws for a method with a primitive
        // result.
        return (ImageProxy) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ImageProxy.class},
                (proxy, method, args) -> method.getName().equals("getImage") ? image
                        : method.getName().equals("getImageInfo") ? info : null);
    }

    @Test
    public void qrCodeInAFrameEndsTheScanWithIt() throws Exception {
        // Granting the permission before start lets the screen bind straight away instead of
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        final Intent[] broadcast = new Intent[1];
        // The receiver is registered before the screen starts, so it is already listening when the
        // result is broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast[0] = intent;
            }
        }, new IntentFilter("qr-code-scan"));
        QrScanActivity activity = start();
        // mSubscribedAnalyzer is CameraX's private reference to the analyzer the screen set; it is
        // read by reflection so frames can be fed to it directly.
        ImageAnalysis.Analyzer analyzer = ReflectionHelpers.getField(bound(activity), "mSubscribedAnalyzer");

        // A blank frame decodes to nothing, so the screen must stay open.
        analyzer.analyze(frame(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        analyzer.analyze(frame("EXP-2024-0001"));
        // Idling runs anything the analyzer posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The activity result and the broadcast must both carry the scanned text plus the launch
        // extras type and textID.
        for (Intent result : new Intent[] {shadowOf(activity).getResultIntent(), broadcast[0]}) {
            assertEquals("EXP-2024-0001", result.getStringExtra("SCAN_RESULT"));
            assertEquals("retailer", result.getStringExtra("type"));
            assertEquals("txtRetailer", result.getStringExtra("textID"));
        }
    }

    @Test
    public void withoutPermissionItAsksAndBindsOnceGranted() throws Exception {
        QrScanActivity activity = start();
        // Without the grant, start asks for the camera and external storage together and builds no
        // analysis use case.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ReflectionHelpers.getField(activity, "analysisUseCase"));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The permission callback is invoked directly, as the system would after a grant, and must
        // lead to a full bind.
        activity.onRequestPermissionsResult(1001, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(bound(activity) != null);
    }
}
