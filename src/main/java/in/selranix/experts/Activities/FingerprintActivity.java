/*
 * Guards the portal behind the PIN that Authentication saves under the same key, or behind a
 * fingerprint. Both paths end in openMain, which starts MainActivity and finishes this screen. The
 * PIN path compares the typed text with the value Utils returns for "PIN". The fingerprint path
 * registers a callback only when a sensor exists and at least one fingerprint is enrolled.
 */
package in.selranix.experts.Activities;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.selranix.experts.MainActivity;
import in.selranix.experts.R;
import in.selranix.experts.Utils;

/**
 * Opens MainActivity for the stored PIN, or for an enrolled fingerprint where the phone has a
 * sensor.
 */
public class FingerprintActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        final EditText pinText = findViewById(R.id.pinText);
        findViewById(R.id.pinButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is an exact, case-sensitive string match; a wrong entry shows a toast and
                // leaves the screen open.
                if (pinText.getText().toString().equals(Utils.getValue(FingerprintActivity.this, "PIN"))) {
                    openMain();
                } else {
                    Toast.makeText(FingerprintActivity.this, R.string.pin_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });

        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        // getSystemService can return null where the device lacks the fingerprint feature, so that
        // is checked before asking about hardware and enrolled prints.
        if (fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints()) {
            // With no crypto object, cancellation signal or handler, only success is handled;
            // failures and errors leave the PIN field as the way in.
            fingerprintManager.authenticate(null, null, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    openMain();
                }
            }, null);
        }
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
