/*
 * Hosts the ZXing embedded scanner under a toolbar titled "Scan Code". CaptureManager reads the
 * scan settings from the launching intent, starts a decode, and runs the camera through the
 * lifecycle callbacks forwarded below. The "type" extra, and "textID" for retailers, are kept for
 * sendMessage, which broadcasts a value and also returns it as the activity result.
 */
package in.selranix.experts.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ScanOptions;

import in.selranix.experts.R;

public class ToolbarCaptureActivity extends AppCompatActivity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    String type, textID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.capture_appcompat);

        // The "type" extra must be present because it is dereferenced at once; "retailer" matches
        // in any letter case.
        type = getIntent().getStringExtra("type");
        if (type.equalsIgnoreCase("retailer")) {
            textID = getIntent().getStringExtra("textID");
        }

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setTitle("Scan Code");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setStatusText("Scan Code");


        capture = new CaptureManager(this, barcodeScannerView);

        // Passing savedInstanceState lets the manager restore its state after the activity is
        // recreated.
        capture.initializeFromIntent(getIntent(), savedInstanceState);


        // Starts a decode attempt on the scanner view.
        capture.decode();

    }

    /**
     * Sends the same intent as a local "qr-code-scan" broadcast and as the activity result, with
     * the scanned text under both "qr-code" and "SCAN_RESULT".
     */
    private void sendMessage(String qrcode) {
        Log.e("vvx", qrcode);
        Log.d("sender", "Broadcasting message ");
        Intent intent = new Intent("qr-code-scan");
        // You can also include some extra data.
        intent.putExtra("qr-code", qrcode);
        intent.putExtra("SCAN_RESULT", qrcode);
        intent.putExtra("type", type);
        if (type.equalsIgnoreCase("retailer")) {
            intent.putExtra("textID", textID);
        }
        LocalBroadcastManager.getInstance(ToolbarCaptureActivity.this).sendBroadcast(intent);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void scanToolbar() {
        final ScanOptions options = new ScanOptions();
        options.setPrompt("Scan Code");
    }

    /**
     * The lifecycle methods here forward to capture so that the camera opens and closes together
     * with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's Up arrow behaves the same as Back.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees the key first, and keys it does not consume fall through to
        // default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
