/*
 * Exposes methods to page JavaScript in a WebView: the page can open the QR scanner, hand over
 * typed login details, open a URL outside the WebView, or just log a call. Scripts injected by
 * WebViewListner call app1.save, app1.scanCode and app1.redirectPage, and the values save leaves
 * in Utils are read back there when credentials are saved on reaching the home page.
 */
package in.selranix.experts.Services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.zxing.integration.android.IntentIntegrator;

import in.selranix.experts.Activities.QrScanActivity;
import in.selranix.experts.Utils;

public class WebJavascriptInterface {
    WebView webView;
    Activity activity;
    LinearLayout timerLayout;

    private static final String TAG = "WebJavascriptInterface";
    // Instantiate the interface and set the context
    public WebJavascriptInterface(Activity activity, WebView webView, LinearLayout timerLayout) {
        this.activity = activity;
        this.webView = webView;
        this.timerLayout = timerLayout;
    }

    @JavascriptInterface
    public void scanCode(final String name) {
        // QrScanActivity is launched only on Lollipop and later; older devices get an information
        // dialog instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The scan result returns to the WebView's hosting Activity under
            // IntentIntegrator.REQUEST_CODE, which requires the WebView's context to be an
            // Activity.
            Intent intent = new Intent(this.activity, QrScanActivity.class);
            intent.putExtra("type", "normal");
            ((Activity) webView.getContext()).startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
        }
        else{
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this.activity);
            builder.setTitle("Device not Compatible")
                    .setMessage("QR scan functionality is not supported by your device")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
            builder.show();
        }

    }

    @JavascriptInterface
    public void callLogin(String name,String pswd) {
        Log.e("Login Click","...............................................s");
    }

    /**
     * WebViewListner.shouldOverrideUrlLoading reads these back through Utils.getLoginId and
     * getPswd when it calls saveCredentials.
     */
    @JavascriptInterface
    public void save(String userName,String password) {
           Utils. setLoginId(userName);
           Utils. setPswd(password);
    }

    /**
     * The URL goes to whatever app handles ACTION_VIEW for it; startActivity throws
     * ActivityNotFoundException when none can.
     */
    @JavascriptInterface
    public void redirectPage(String url) {
        Log.e("redirect Url",url);
        Intent openURL = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(url));
        this.activity.startActivity(openURL);
    }

    @JavascriptInterface
    public void checkVersion(String versionNo) {
        Log.e("redirect Url",versionNo);
    }
}
