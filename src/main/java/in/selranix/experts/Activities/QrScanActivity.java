/*
 * Scans a QR code with the back camera and hands the decoded value back to the app. Once the
 * camera permission is held, setUpCamera waits for a ProcessCameraProvider from CameraXViewModel
 * and binds a preview and an image analyzer to this activity. Each analyzed frame goes through
 * processImageProxy to ML Kit, and the first barcode found is passed to sendMessage. sendMessage
 * broadcasts the value locally, sets it as the activity result and finishes the activity. The
 * "type" extra, and "textID" for retailers, are carried from the launching intent to that result
 * unchanged.
 */
package in.selranix.experts.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Image;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import in.selranix.experts.R;

import java.util.List;

public class QrScanActivity extends AppCompatActivity {

    private static final String TAG = "QrScanActivity";
    /**
     * Copied from the launching intent's "type" extra and echoed back in sendMessage; a value of
     * "retailer", in any letter case, also makes textID travel with the result.
     */
    String type;
    String textID;
    /**
     * Lens used to build cameraSelector in setUpCamera; this selects the back camera.
     */
    private int lensFacing = CameraSelector.LENS_FACING_BACK;
    private CameraSelector cameraSelector;
    private ProcessCameraProvider cameraProvider;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;


    private ImageAnalysis analysisUseCase;
    private Preview previewUseCase;
    Boolean checkBindP;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this activity's own
     * permission request.
     */
    private int REQUEST_CODE_PERMISSIONS = 1001;

    /**
     * Both permissions are requested together, but only CAMERA decides whether the camera starts;
     * see isCameraPermissionGranted.
     */
    private final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PreviewView previewView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);

        previewView = findViewById(R.id.scanner_view);
        // The provider used for binding comes from CameraXViewModel in setUpCamera, not from this
        // future.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The "type" extra must be present because it is dereferenced at once; the comparison
        // ignores case, so "Retailer" also matches.
        type=getIntent().getStringExtra("type");
        if(type.equalsIgnoreCase("retailer")){
            textID=getIntent().getStringExtra("textID");
        }

        // With the permission already held the camera starts now; otherwise startup waits for
        // onRequestPermissionsResult.
        if (isCameraPermissionGranted()) {
            Log.e("setupcamera", "setupcamera");
            setUpCamera();
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
    }

 
    /**
     * Reads the real display size, system bars included, and maps it to a CameraX aspect-ratio
     * constant through aspectRatio.
     */
    private final int getScreenAspectRatio() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getRealMetrics(metrics);
        Log.e("QrScanActivity", String.valueOf(metrics));

        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        return this.aspectRatio(widthPixels, heightPixels);
    }
    private final int aspectRatio(int width, int height) {

        // Long side over short side, so orientation does not matter: a 1080x2340 display gives
        // 2340/1080, about 2.17.
        double previewRatio = (double) Math.max(width, height) / Math.min(width, height);

        if (Math.abs(previewRatio - 1.0) <= Math.abs(previewRatio - 1.0)) {
            Log.e("QrScanActivity", String.valueOf(AspectRatio.RATIO_4_3));
            Log.e("QrScanActivity", String.valueOf(AspectRatio.RATIO_16_9));

            return AspectRatio.RATIO_4_3;
        } else {
            Log.e("QrScanActivity", String.valueOf(AspectRatio.RATIO_4_3));
            Log.e("QrScanActivity", String.valueOf(AspectRatio.RATIO_16_9));

            return AspectRatio.RATIO_16_9;
        }

    }

    /**
     * Does nothing while cameraProvider is still null, so calling it before the provider arrives
     * has no effect.
     */
    private final void bindCameraUseCases() {
        Log.e("bind", "bindCamerausecases");
        if (cameraProvider != null) {
            this.checkBindP = false;
            this.bindAnalyseUseCase();
          }

    }

    /**
     * Binds only a preview, unbinding any earlier preview first so one Preview instance stays
     * bound.
     */
    private void bindPreviewUseCase() {

        ProcessCameraProvider provider = this.cameraProvider;
        if (provider == null) {
            return;
        }


        if (this.previewUseCase != null) {
            cameraProvider.unbind(this.previewUseCase);
        }

        this.previewUseCase = new Preview.Builder().build();
        this.previewUseCase.setSurfaceProvider(this.previewView.getSurfaceProvider());
        cameraProvider.bindToLifecycle(this, this.cameraSelector, this.previewUseCase);
    }

    /**
     * Rebinds from scratch by unbinding both earlier use cases first, so each call leaves one
     * preview and one analyzer bound. Needs cameraProvider and cameraSelector set; it is reached
     * through bindCameraUseCases, which checks the provider.
     */
    private void bindAnalyseUseCase() {

        if (this.analysisUseCase != null) {
            cameraProvider.unbind(this.analysisUseCase);
        }

        if (this.previewUseCase != null) {
            cameraProvider.unbind(this.previewUseCase);
        }

        this.previewUseCase = new Preview.Builder().build();
        this.previewUseCase.setSurfaceProvider(this.previewView.getSurfaceProvider());

        // Width 720 by height 1280; CameraX treats this as a target and may pick the closest
        // supported size.
        Size size = new Size(720, 1280);


        this.analysisUseCase = new ImageAnalysis.Builder()
                .setTargetResolution(size)
                .build();
        // Frames are delivered on the main thread, the same thread that sendMessage and finish run
        // on.
        this.analysisUseCase.setAnalyzer(ContextCompat.getMainExecutor(this), new ImageAnalysis.Analyzer() {
            @Override
            public void analyze(@NonNull ImageProxy image) {
                processImageProxy(image);
            }
        });

        // Both use cases follow this activity's lifecycle, so CameraX stops and restarts them with
        // the activity.
        cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase, analysisUseCase);

    }

    /**
     * Creates an ML Kit scanner for each frame and passes it the frame's rotation so the code is
     * read upright. The frame, image and scanner are released when the task ends. CameraX delivers
     * no new frame to the analyzer until the ImageProxy is closed.
     */
    private final void processImageProxy(final ImageProxy imageProxy) {
        final BarcodeScanner barcodeScanner = BarcodeScanning.getClient();
        final Image mediaImage = imageProxy.getImage();
        InputImage image =
                InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());
        Task<List<Barcode>> result = barcodeScanner.process(image)
                .addOnSuccessListener(new OnSuccessListener<List<Barcode>>() {
                    @Override
                    public void onSuccess(List<Barcode> barcodes) {
                        // When a frame holds several codes only the first is used; an empty list
                        // leaves scanning running for the next frame.
                        if (barcodes.size() > 0) {
                            Barcode barcode = barcodes.get(0);
                            String str = barcode.getRawValue();
                            sendMessage(str);
                       }

                        barcodes.clear();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("reading_failure", "failed to read qrcode.....");
                        imageProxy.close();
                        mediaImage.close();
                        barcodeScanner.close();
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<List<Barcode>>() {
                    // Runs after success or failure alike, so this is where each frame is normally
                    // released.
                    @Override
                    public void onComplete(@NonNull Task<List<Barcode>> task) {
                        Log.e("completed", "completed scanning the barcode");
                        mediaImage.close();
                        imageProxy.close();
                        barcodeScanner.close();
                    }
                });

    }

    private final boolean isCameraPermissionGranted() {
        // Only CAMERA is checked, so storage permission is not needed to scan.
        return ContextCompat.checkSelfPermission(this.getBaseContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        // The decision rests on the current CAMERA permission state rather than on grantResults.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (isCameraPermissionGranted()) {
                Log.e("QrScanActivity", "premsission is granted.....");
                this.setUpCamera();
                // If the provider has not arrived yet this call does nothing, and binding happens
                // later in the observer.
                this.bindCameraUseCases();
            } else {
                Log.e("QrScanActivity", "no camera permission");
             }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setUpCamera() {
        // Built before the observer is registered, so it is ready when onChanged binds the use
        // cases.
        this.cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        new ViewModelProvider(
                this
                , ViewModelProvider.AndroidViewModelFactory.getInstance(this.getApplication())).get(CameraXViewModel.class)
                .getProcessCameraProvider().observe(this, new androidx.lifecycle.Observer<ProcessCameraProvider>() {
            @Override
            public void onChanged(ProcessCameraProvider provider) {
                QrScanActivity.this.cameraProvider = provider;
                Log.e("provider", "checking.........");
                // Checked again because the provider can arrive independently of the permission
                // answer.
                if (isCameraPermissionGranted())
                    QrScanActivity.this.bindCameraUseCases();

             }
        });

    }

    /**
     * Sends the same intent as a local "qr-code-scan" broadcast and as the activity result. The
     * scanned text is stored under both "qr-code" and "SCAN_RESULT".
     */
    private void sendMessage(String qrcode) {
        Log.d("sender", "Broadcasting message ");
        Intent intent = new Intent("qr-code-scan");
        intent.putExtra("qr-code", qrcode);
        intent.putExtra("SCAN_RESULT", qrcode);
        intent.putExtra("type", type);
        if(type.equalsIgnoreCase("retailer")){
            intent.putExtra("textID", textID);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Clearing the analyzer stops further frames from reaching processImageProxy while the
        // activity finishes.
        analysisUseCase.clearAnalyzer();
        previewView.removeAllViews();
        setResult(RESULT_OK, intent);
        finish();
    }
}
