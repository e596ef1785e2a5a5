/*
 * Fetches CameraX's process-wide camera provider in the constructor and publishes it as LiveData,
 * which getProcessCameraProvider exposes read-only. Observers receive the provider once the future
 * completes. Because this is an AndroidViewModel, the view model and its fetch can outlive a
 * configuration change.
 */
package in.selranix.experts.Activities;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Holds the camera provider for QrScanActivity; its LiveData gets the provider once CameraX has
 * started.
 */
public class CameraXViewModel extends AndroidViewModel {

    private final MutableLiveData<ProcessCameraProvider> cameraProviderLiveData = new MutableLiveData<>();

    public CameraXViewModel(@NonNull Application application) {
        super(application);
        final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(application);
        // The listener runs on the main executor, which setValue requires; calling setValue from
        // another thread would fail.
        future.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    cameraProviderLiveData.setValue(future.get());
                } catch (Exception e) {
                    Log.e("CameraXViewModel", "camera provider failed", e);
                }
            }
        }, ContextCompat.getMainExecutor(application));
    }

    public LiveData<ProcessCameraProvider> getProcessCameraProvider() {
        return cameraProviderLiveData;
    }
}
