/*
 * Checks the toolbar-wrapped ZXing capture screen on Robolectric's legacy camera shadow. One test
 * looks at titles and up navigation. The other hands the scanner a surface itself, waits by
 * reflection until the shadow camera is previewing, then pushes a synthetic frame holding a QR
 * code until the screen finishes with the decoded text.
 */
package in.selranix.experts.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import in.selranix.experts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric's camera shadow stands in for the phone's camera. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarCaptureActivityTest {

    private ToolbarCaptureActivity start() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registering a back-facing camera at index 0 gives the scanner a camera to open, and the
        // permission grant keeps it from asking.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolbarCaptureActivity.class)
                .putExtra("type", "retailer").putExtra("textID", "txtRetailer");
        return Robolectric.buildActivity(ToolbarCaptureActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheScannerUnderItsToolbarAndGoesUp() {
        ToolbarCaptureActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.my_awesome_toolbar);
        // Both the toolbar title and the scanner's status line must read "Scan Code".
        assertEquals("Scan Code", toolbar.getTitle().toString());
        assertEquals("Scan Code", ((TextView) activity.findViewById(com.google.zxing.client.android.R.id.zxing_status_view)).getText().toString());
        // Up navigation must report that it was handled and must finish the screen.
        assertTrue(activity.onSupportNavigateUp());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qrCodeInAPreviewFrameIsReturned() throws Exception {
        // The beep that follows a scan plays on the media player shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ToolbarCaptureActivity activity = start();
        BarcodeView scanner = ((DecoratedBarcodeView) activity.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        // Idling runs work the scanner posted to the main thread during setup.
        shadowOf(Looper.getMainLooper()).idle();
        // The phone's display hands the preview its surface.
        TextureView preview = ReflectionHelpers.getField(scanner, "textureView");
        SurfaceTexture texture = new SurfaceTexture(false);
        preview.setSurfaceTexture(texture);
        // Calling the texture listener by hand starts the scanner's preview on this surface.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, preview.getWidth(), preview.getHeight());
        Camera camera = null;
        // The loop polls up to 200 times at 50 ms until the shadow camera is previewing; the
        // camera object is reachable only through private fields of the scanner's camera instance.
        for (int i = 0; i < 200 && (camera == null || !shadowOf(camera).isPreviewing()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner.getCameraInstance(), "cameraManager"), "camera");
        }

        // An NV21 preview frame with a QR code in its middle.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("EXP-77", BarcodeFormat.QR_CODE, 200, 200);
        // This centres the code: a 640 × 480 preview would give left 220 and top 140.
        int left = (size.width - 200) / 2;
        int top = (size.height - 200) / 2;
        // NV21 holds width × height luminance bytes followed by half as many chroma bytes; only
        // the luminance part is filled, and the chroma stays zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean inCode = x >= left && x < left + 200 && y >= top && y < top + 200;
                // Inside the square, set modules are black 0; everything else is white 255.
                frame[y * size.width + x] = inCode && code.get(x - left, y - top) ? 0 : (byte) 255;
            }
        }
        // The frame is re-sent up to 100 times, idling after each, until the screen finishes,
        // since one frame need not produce a decode.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("EXP-77", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
    }
}
