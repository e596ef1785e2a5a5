/*
 * Exercises MainActivity under Robolectric through its WebView shadow. It covers which address is
 * loaded, what the "app1" interface starts when asked to scan, how scan results reach page fields,
 * and how an SMS code reaches the focused element. Each check reads the last loaded URL or the
 * last evaluated script from the shadow.
 */
package in.selranix.experts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.zxing.integration.android.IntentIntegrator;

import in.selranix.experts.Activities.QrScanActivity;
import in.selranix.experts.Services.WebJavascriptInterface;
import in.selranix.experts.Services.WebViewListner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PAGE = "https://www.loyalty-portal.example/home/offers.aspx";

    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private ShadowWebView page(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void loadsServerUrlOrStartPage() {
        ShadowWebView page = page(start(new Intent().putExtra("SERVER_URL", PAGE)));
        assertEquals(PAGE, page.getLastLoadedUrl());
        // The static field must hold the same address, since it is set from the extra.
        assertEquals(PAGE, MainActivity.SERVER_URL);

        // A second start without the extra overwrites the static and loads the start page, which
        // here is the login page.
        page = page(start(new Intent()));
        assertEquals("https://www.loyalty-portal.example/login/login.aspx", page.getLastLoadedUrl());
        assertEquals(page.getLastLoadedUrl(), MainActivity.SERVER_URL);
    }

    @Test
    public void scanCodeStartsScannerAndResultsReachTheField() {
        MainActivity activity = start(new Intent());
        ShadowWebView page = page(activity);
        assertTrue(page.getWebViewClient() instanceof WebViewListner);
        ((WebJavascriptInterface) page.getJavascriptInterface("app1")).scanCode("");
        // Called with an empty string, the interface must start QrScanActivity for a result under
        // IntentIntegrator's request code, the code onActivityResult checks.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QrScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        Intent retailer = new Intent().putExtra("SCAN_RESULT", "R-1").putExtra("type", "retailer")
                .putExtra("textID", "txtRetailer");
        // Feeding the result back through the shadow calls onActivityResult, and a retailer result
        // is written into the field its textID names.
        shadowOf(activity).receiveResult(scan.intent, MainActivity.RESULT_OK, retailer);
        assertEquals("javascript:document.getElementById('txtRetailer').value=\"R-1\";",
                page.getLastEvaluatedJavascript());

        // Any other type falls back to txtCode.
        shadowOf(activity).receiveResult(scan.intent, MainActivity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "N-2").putExtra("type", "normal"));
        assertEquals("javascript:document.getElementById('txtCode').value=\"N-2\";",
                page.getLastEvaluatedJavascript());
    }

    private void sms(MainActivity activity, int status, String message) {
        // Sends the broadcast Play services would send, with a status and a message, then idles so
        // every receiver it triggers runs.
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneTimeCodeReachesTheFocusedField() {
        MainActivity activity = start(new Intent());
        ShadowWebView page = page(activity);
        // Only the eight-digit run goes into the focused field, not the whole message.
        sms(activity, CommonStatusCodes.SUCCESS, "Your code is 12345678 for the portal");
        assertEquals("javascript:document.activeElement.value=\"12345678\";", page.getLastEvaluatedJavascript());
        List<Intent> sent = shadowOf(activity).getBroadcastIntents();
        // The last broadcast the activity sent is limited to the app's own package.
        assertEquals(activity.getPackageName(), sent.get(sent.size() - 1).getPackage());

        sms(activity, CommonStatusCodes.SUCCESS, "No code in 1234");
        // A message holding only four digits yields an empty value.
        assertEquals("javascript:document.activeElement.value=\"\";", page.getLastEvaluatedJavascript());

        // A TIMEOUT status must not put the message's digits into the field, even though they form
        // eight.
        sms(activity, CommonStatusCodes.TIMEOUT, "87654321");
        assertEquals("javascript:document.activeElement.value=\"\";", page.getLastEvaluatedJavascript());
    }
}
