/*
 * Tests the WebView client that MainActivity installs by playing the browser. Each test opens the
 * activity with a SERVER_URL extra, calls the client's callbacks directly, and idles the main
 * looper so that work posted by those callbacks runs. The custom shadow records every script
 * handed to evaluateJavascript, so tests can compare the exact JavaScript injected into a page.
 * The interface registered as app1 lets a test act as the page calling back into the app. Results
 * are read from started intents, dialogs, credentials saved through Utils and view visibility.
 */
package in.selranix.experts.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;

import in.selranix.experts.Activities.Authentication;
import in.selranix.experts.Activities.NoConnectionActivity;
import in.selranix.experts.MainActivity;
import in.selranix.experts.R;
import in.selranix.experts.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Plays the browser: calls the client's callbacks with the portal's pages, as the WebView would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewListnerTest.ScriptsWebView.class)
public class WebViewListnerTest {

    /**
     * LOGIN and HOME are built by appending a path to SITE, so every URL in these tests shares one
     * host.
     */
    private static final String SITE = "https://www.loyalty-portal.example/";
    private static final String LOGIN = SITE + "login/login.aspx";
    private static final String HOME = SITE + "home/home.aspx";

    /** The WebView shadow, keeping every script that the page is given. */
    @Implements(WebView.class)
    public static class ScriptsWebView extends ShadowWebView {
        /**
         * Each WebView gets its own shadow, so each call to open() starts with an empty list;
         * tests clear it before a step when only that step's scripts should count.
         */
        final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Calling super after recording keeps ShadowWebView's own record of the last script
            // and its callback, which getLastEvaluatedJavascript and
            // getLastEvaluatedJavascriptCallback read.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private WebView webView;
    private ScriptsWebView page;
    private WebViewListner client;

    private void open(String url) {
        // setup() takes the activity through create, start and resume, so its views and WebView
        // client exist before the test touches them.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("SERVER_URL", url)).setup().get();
        webView = activity.findViewById(R.id.webView);
        page = Shadow.extract(webView);
        // The cast requires that MainActivity installs a WebViewListner as its client; any other
        // client class throws ClassCastException here.
        client = (WebViewListner) page.getWebViewClient();
    }

    private void finished(String url) {
        client.onPageFinished(webView, url);
        // Idling runs whatever onPageFinished posted to the main looper, such as dialogs, before
        // the test checks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebJavascriptInterface app1() {
        return (WebJavascriptInterface) page.getJavascriptInterface("app1");
    }

    /**
     * Each call removes one intent from the queue of started activities, so a null result means
     * nothing was started since the previous call.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private WebResourceRequest request(final boolean mainFrame) {
        // Only the main-frame flag varies between these fake requests; the URL is always HOME.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(HOME); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private void fillsLogin(String user, String password) {
        // The list must hold exactly these three scripts in this order (username, password, then
        // the click), so any other script recorded since the last clear fails the check.
        assertEquals(Arrays.asList(
                "javascript:document.getElementById('txtUserName').value=\"" + user + "\";",
                "javascript:document.getElementById('txtPassword').value=\"" + password + "\";",
                "javascript:document.getElementById('btnLogin').click();"), page.scripts);
    }

    @Test
    public void loadingViewShowsWhileThePageLoads() {
        open(HOME);
        View loading = activity.findViewById(R.id.loadingView);
        // A page start hides the WebView behind the loading view; commit-visible swaps them back,
        // and a later start followed by finish also ends with the page shown.
        client.onPageStarted(webView, HOME, null);
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageCommitVisible(webView, HOME);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        client.onPageStarted(webView, HOME, null);
        finished(HOME);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void loginPageSavesTheAccountOnTheWayHome() {
        open(LOGIN);
        finished(LOGIN);
        // The first script injected into the login page hooks the login button so that a click
        // passes both field values to app1.save.
        assertEquals("javascript:document.getElementById('btnLogin').addEventListener('click', function(){"
                + "app1.save(document.getElementById('txtUserName').value, document.getElementById('txtPassword').value);"
                + "});", page.scripts.get(0));
        app1().save("alice", "secret");
        // Navigating home after save is what stores the account: the credential is read back right
        // after this call.
        assertTrue(client.shouldOverrideUrlLoading(webView, HOME));
        assertEquals("secret", Utils.getCredentials(app).get("alice"));
        // Without a PIN the way home asks for one first.
        Intent pin = started();
        assertEquals(Authentication.class.getName(), pin.getComponent().getClassName());
        assertEquals(HOME, pin.getStringExtra("SERVER_URL"));
        // Once a PIN is stored under the key PIN, the same navigation opens MainActivity directly.
        Utils.setValue(app, "PIN", "1357");
        assertTrue(client.shouldOverrideUrlLoading(webView, HOME));
        Intent home = started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HOME, home.getStringExtra("SERVER_URL"));
    }

    @Test
    public void newerVersionOnThePageAsksForTheUpdate() {
        open(LOGIN);
        finished(LOGIN);
        // With no saved account there is no auto login.
        assertNull(ShadowDialog.getLatestDialog());
        // The version check must be the last script evaluated after the login page finishes, since
        // only the most recent callback is kept.
        ValueCallback<String> version = page.getLastEvaluatedJavascriptCallback();
        // The callback receives a JSON string literal, hence the quotes. Here a page version of
        // 1.0 shows no dialog and 1.1 shows one, so the test passes only while the app's own
        // version ranks at or above 1.0 and below 1.1.
        version.onReceiveValue("\"1.0\"");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        version.onReceiveValue("\"1.1\"");
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's handler run before the store intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=in.selranix.experts", started().getDataString());
    }

    @Test
    public void autoLoginCountsDownWithTheSavedAccountUnlessCancelled() {
        Utils.saveCredentials(app, "alice", "secret");
        open(LOGIN);
        finished(LOGIN);
        // With one saved account the login page shows the countdown dialog rather than a picker.
        Dialog timer = ShadowDialog.getLatestDialog();
        assertTrue(timer.isShowing());
        page.scripts.clear();
        // Six seconds of looper time is taken as long enough for the countdown to finish and fill
        // the form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        fillsLogin("alice", "secret");
        assertEquals(View.GONE, activity.findViewById(R.id.timerLayout).getVisibility());

        // A fresh activity and shadow are used, while the saved account stays in place, so the
        // countdown dialog appears again and getLatestDialog returns the new one.
        open(LOGIN);
        finished(LOGIN);
        ShadowDialog.getLatestDialog().findViewById(R.id.timerCancel).performClick();
        page.scripts.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Cancelling the countdown means no script is injected at all.
        assertTrue(page.scripts.isEmpty());
    }

    @Test
    public void autoLoginOffersEverySavedAccount() {
        Utils.saveCredentials(app, "alice", "secret");
        Utils.saveCredentials(app, "bob", "hidden");
        open(LOGIN);
        finished(LOGIN);
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // With two saved accounts a picker lists both names; the test finds the chosen index by
        // name because it does not fix the order of the items.
        List<CharSequence> accounts = Arrays.asList(picker.getItems());
        assertEquals(2, accounts.size());
        assertTrue(accounts.contains("alice"));
        page.scripts.clear();
        picker.clickOnItem(accounts.indexOf("bob"));
        fillsLogin("bob", "hidden");
    }

    @Test
    public void fcmPageLoadsOnceWithTheInstanceId() {
        // The phone starts Firebase's init provider with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "in.selranix.experts.firebaseinitprovider");
        // On the notification page, finishing the load makes the client load the same URL with the
        // FCM token and instance id appended as query parameters.
        String fcm = SITE + "home/notification.aspx";
        open(fcm);
        finished(fcm);
        String loaded = page.getLastLoadedUrl();
        FirebaseInstanceId firebase = FirebaseInstanceId.getInstance();
        assertEquals(fcm + "?FCMID=" + firebase.getToken() + "&InstanceId=" + firebase.getId(), loaded);
        finished(loaded);
        // Finishing the URL that carries the query loads nothing new, so the page is loaded once
        // and not again in a loop.
        assertEquals(loaded, page.getLastLoadedUrl());
    }

    @Test
    public void scanPageAsksForLocationAndJoinsTheScanButton() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network providers off, the scan page must ask the user to turn
        // location on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        open(SITE + "scan/scancode.aspx");
        finished(SITE + "scan/scancode.aspx");
        // The injected script passes the code field's value to app1.scanCode.
        assertTrue(page.getLastEvaluatedJavascript().contains("app1.scanCode(document.getElementById('txtCode').value);"));
        AlertDialog location = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.gps_network_not_enabled), shadowOf(location).getMessage());
        location.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
    }

    @Test
    public void redirectPageOpensItsLinkOutsideTheApp() {
        open(SITE + "home/redirect.aspx");
        finished(SITE + "home/redirect.aspx");
        // The redirect page's button holds its target link in its name attribute, and the script
        // passes that link to app1.redirectPage.
        assertTrue(page.getLastEvaluatedJavascript().contains(
                "app1.redirectPage(document.getElementById('btnRedirect').getAttribute('name'));"));
        app1().redirectPage("https://partner.example/offer");
        // The link opens in an ACTION_VIEW intent outside the app, not inside this WebView.
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://partner.example/offer", view.getDataString());
    }

    @Test
    public void linksGoWhereTheirKindBelongs() {
        open(HOME);
        // tel: links open the dialer and mailto: links open a send intent; both return true so the
        // WebView does not load them.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+911234567890"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@loyalty-portal.example"));
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
        // The login page is loaded in the current WebView and starts no activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, LOGIN));
        assertEquals(LOGIN, page.getLastLoadedUrl());
        assertNull(started());
        // For this page the client returns false, so the WebView loads it itself and nothing is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.loyalty-portal.example/Login/LanguageRedirect.aspx"));
        assertNull(started());
        // Any other page on the site opens in a new MainActivity, with its URL passed as
        // SERVER_URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, SITE + "home/offers.aspx"));
        Intent other = started();
        assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(SITE + "home/offers.aspx", other.getStringExtra("SERVER_URL"));
    }

    @Test
    public void errorOpensNoConnectionAndRetryReturnsToThePage() {
        open(HOME);
        // A failed image or script leaves the page be.
        client.onReceivedError(webView, request(false), null);
        assertNull(started());
        client.onReceivedError(webView, request(true), null);
        Intent error = started();
        assertEquals(NoConnectionActivity.class.getName(), error.getComponent().getClassName());
        assertEquals(HOME, error.getStringExtra("SERVER_URL"));
        NoConnectionActivity noConnection = Robolectric.buildActivity(NoConnectionActivity.class, error).setup().get();
        // Retry starts MainActivity with the URL that failed and finishes the error screen.
        noConnection.findViewById(R.id.retryButton).performClick();
        Intent retry = shadowOf(noConnection).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(HOME, retry.getStringExtra("SERVER_URL"));
        assertTrue(noConnection.isFinishing());
    }

    @Test
    public void versionCompareOrdersVersions() {
        open(HOME);
        // Returns 0 for equal versions, 1 when the first is newer and 2 when the second is newer.
        // Missing parts count as equal ("1.0" matches "1"), and "1.10" beats "1.9", so parts are
        // compared as numbers rather than as text.
        assertEquals(0, client.VersionCompare("1.2", "1.2"));
        assertEquals(0, client.VersionCompare("1.0", "1"));
        assertEquals(1, client.VersionCompare("1.10", "1.9"));
        assertEquals(2, client.VersionCompare("1.2", "1.3.1"));
        assertEquals(2, client.VersionCompare("2.0a", "2.0b"));
    }
}
