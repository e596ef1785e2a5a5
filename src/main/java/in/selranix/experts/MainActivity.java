/*
 * Sets up two WebViews, one showing a loading page and one for the portal, and hands both, with
 * the timer layout, to WebViewListner and WebJavascriptInterface. Text comes back into the page by
 * two routes: onActivityResult writes a scan result into a named field, and a receiver registered
 * only while resumed writes a broadcast code into the focused element. Both routes pass the text
 * through JSONObject.quote, so it lands as a single JavaScript string literal.
 */
package in.selranix.experts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.zxing.integration.android.IntentIntegrator;

import in.selranix.experts.Services.WebJavascriptInterface;
import in.selranix.experts.Services.WebViewListner;

import org.json.JSONObject;

/**
 * The portal screen: loads the "SERVER_URL" extra, or the start page, in a WebView that
 * WebViewListner watches and whose pages call WebJavascriptInterface as "app1". Scan results and
 * one-time codes from SMS are put into the page's fields.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The field is static so it can be read without this instance; every onCreate overwrites it
     * with the address being loaded.
     */
    public static String SERVER_URL;
    WebView webView;

    private final BroadcastReceiver codeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // JSONObject.quote wraps the message in double quotes and escapes it, so for 12345678
            // the script sets the value to "12345678".
            webView.evaluateJavascript("javascript:document.activeElement.value="
                    + JSONObject.quote(intent.getStringExtra("message")) + ";", null);
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        WebView loadingView = findViewById(R.id.loadingView);
        LinearLayout timerLayout = findViewById(R.id.timerLayout);
        loadingView.loadData(getString(R.string.loading_page), "text/html", "UTF-8");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewListner(this, webView, loadingView, timerLayout));
        webView.addJavascriptInterface(new WebJavascriptInterface(this, webView, timerLayout), "app1");

        String url = getIntent().getStringExtra("SERVER_URL");
        // Without the extra, the start_url resource is used; a retry or PIN screen that forwarded
        // a null extra also lands here.
        SERVER_URL = url != null ? url : getString(R.string.start_url);
        webView.loadUrl(SERVER_URL);

        // Play services sends MySMSBroadcastReceiver the next SMS that holds this app's hash.
        SmsRetriever.getClient(this).startSmsRetriever();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered in onResume and removed in onPause, so codes reach only a
        // visible page. The pair must stay balanced, because unregistering a receiver that is not
        // registered throws. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        ContextCompat.registerReceiver(this, codeReceiver, new IntentFilter("testABC"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(codeReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK) {
            // A retailer's scan names its own field; the scan page's script reads txtCode.
            String field = "retailer".equalsIgnoreCase(data.getStringExtra("type"))
                    ? data.getStringExtra("textID") : "txtCode";
            // For type "RETAILER" with textID "txtRetailer", the result goes to txtRetailer; any
            // other type, such as "normal", goes to txtCode.
            webView.evaluateJavascript("javascript:document.getElementById('" + field + "').value="
                    + JSONObject.quote(data.getStringExtra("SCAN_RESULT")) + ";", null);
        }
    }
}
