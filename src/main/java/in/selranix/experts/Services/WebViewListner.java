/*
 * Drives the app's WebView: it shows a loading view while a page loads and, once the page
 * finishes, injects JavaScript chosen by which configured URL list the address matches. Login
 * pages get a hook that passes typed credentials to the JS bridge, a version check against the
 * page and an auto-login offer from stored accounts; FCM pages are reloaded with the push token
 * and instance ID in the query; scan and redirect pages get button hooks into the bridge. Link
 * clicks are routed to the dialer, mail, the same view, or new Authentication or MainActivity
 * screens after credentials are saved. timerCanceled, itemList and isPinSet carry state between
 * these callbacks.
 */
package in.selranix.experts.Services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.google.firebase.iid.FirebaseInstanceId;

import in.selranix.experts.Activities.Authentication;
import in.selranix.experts.Activities.NoConnectionActivity;
import in.selranix.experts.MainActivity;
import in.selranix.experts.R;
import in.selranix.experts.Utils;

import org.json.JSONObject;

import java.util.Map;

public class WebViewListner extends WebViewClient {

    Activity context;
    WebView webView;
    WebView loadingView;
    CountDownTimer countDownTimer;
    /**
     * Starts true, is reset to false on every finished page and set true again by the countdown's
     * cancel button; the countdown only logs in while it is false.
     */
    boolean timerCanceled = true;
    LinearLayout timerLayout;
    /**
     * Account names taken from the stored credentials in AutoLogin; it must be filled before the
     * countdown starts, since onTick and onFinish read itemList[0].
     */
    String[] itemList;
    /**
     * DOM element ids of the login form's user field, password field and login button, read from
     * string resources so the injected scripts can find them.
     */
    String userId;
    String password;
    String loginBtn;
    String scanBtn;
    String backButton;
    /**
     * True when a non-empty "PIN" value is stored; decides whether a home-page navigation goes
     * through Authentication first.
     */
    boolean isPinSet ;


    public WebViewListner(Activity context, final WebView webView, WebView loadingView, LinearLayout timer_Layout){
    this.context=context;
    this.webView=webView;
    this.loadingView=loadingView;
    this.timerLayout=timer_Layout;
    userId = context.getString(R.string.Login_Text_User_Ctrl);
    password = context.getString(R.string.Login_Text_Pwd_Ctrl);
    loginBtn = context.getString(R.string.Login_Button);
    scanBtn = context.getString(R.string.Scan_Button);
    backButton = context.getString(R.string.backButton);
    String pin = Utils.getValue(context,"PIN");
        isPinSet = !pin.equals("");
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.e("onPageStarted", url);
        // Hides the page while it loads so the loading view shows instead.
        webView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url){
        Log.e("onPageCommitVisible", url);

        // Shows the page again as soon as the new content is first drawn, before onPageFinished.
        webView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }
    @Override
    public void onPageFinished(final WebView view, String url) {
       Log.e("onPageFinished", url);
       try {
           // Repeats the swap from onPageCommitVisible so the page is shown even where that
           // callback is not delivered, as it only exists on API 23 and later.
           webView.setVisibility(View.VISIBLE);
           loadingView.setVisibility(View.GONE);

           // Re-arms auto-login for this page, since a cancel on an earlier page left the flag
           // true.
           timerCanceled = false;


           // Each resource holds comma-separated URLs; lists and URL are both lowercased so
           // matching ignores case, e.g. "a.aspx,B.aspx" becomes ["a.aspx", "b.aspx"].
           final String[] loginPage = context.getString(R.string.Login_Page).toLowerCase().split(",");
           final String[] scanPage = context.getString(R.string.Scan_Page).toLowerCase().split(",");
           final String[] fcmPage = context.getString(R.string.FCM_Page).toLowerCase().split(",");
           final String[] redirectPage = context.getString(R.string.redirect_url).toLowerCase().split(",");

           // Branches are tried in the order login, FCM, scan, redirect, and only the first
           // matching list is handled; FCM uses checkUrlContains while the others use checkUrl.
           if (Utils.checkUrl(loginPage, url.toLowerCase())) {
               // Adds a click listener to the login button that passes the user and password field
               // values to the bridge's save method.
               if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
                   view.evaluateJavascript("javascript:document.getElementById('" + loginBtn + "').addEventListener('click', function(){" +
                           "app1.save(document.getElementById('" + userId + "').value, document.getElementById('" + password + "').value);" +
                           "});", null);
               } else {
                   view.loadUrl("javascript:document.getElementById('" + loginBtn + "').addEventListener('click', function(){" +
                           "app1.save(document.getElementById('" + userId + "').value, document.getElementById('" + password + "').value);" +
                           "});", null);
               }
               String buttonId = context.getString(R.string.VERSION_ID);
               // evaluateJavascript returns the result as JSON, so a missing version element
               // arrives as the text "null" and a string arrives wrapped in double quotes.
               view.evaluateJavascript("javascript:(function(){return(document.getElementById('" + buttonId + "').innerHTML);})();", new ValueCallback<String>() {
                   @Override
                   public void onReceiveValue(String s) {
                       if(!s.equals("null")) {
                           String versionNo = context.getString(R.string.VERSION_NO);
                           // Strips the JSON quotes, e.g. "\"2.1\"" becomes "2.1".
                           s = s.replace("\"", "");
                           Log.e("TAG", "onReceiveValue: " + versionNo + " :  " + s);
                           int result = VersionCompare(versionNo, s);

                           // Any non-zero result shows the dialog, including -1 and 2, not only a
                           // higher page version.
                           if(!(result==0)){
                               final AlertDialog.Builder builder ;
                               builder = new AlertDialog.Builder(context);
                               builder.setTitle(R.string.UPDATE_MESSAGE_TITLE);
                               builder.setMessage(R.string.UPDATE_MESSAGE);
                               // Back and outside taps cannot dismiss it, and update is its only
                               // button.
                               builder.setCancelable(false);

                               builder.setPositiveButton("update", new DialogInterface.OnClickListener() {
                                   @SuppressLint("RestrictedApi")
                                   @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                   public void onClick(DialogInterface dialog, int which) {
                                       Log.e("Update dialog", "update btn");
                                       try {
                                           context.runOnUiThread(new Runnable(){
                                               @Override
                                               public void run() {
                                                   Intent openURL = new Intent(android.content.Intent.ACTION_VIEW,
                                                           Uri.parse("https://play.google.com/store/apps/details?id=in.selranix.experts"));
                                                   context.startActivity(openURL);
                                                   // Opens the store listing, then closes every
                                                   // activity in this task.
                                                   context.finishAffinity();
                                               }
                                           });

                                       } catch (Exception e) {
                                           e.printStackTrace();
                                       }
                                   }

                               });
                               builder.show();
                           }
                       }else{
                           Log.e("TAG", "onReceiveValue - " );
                       }
                   }
               });
               // The version callback is asynchronous, so AutoLogin runs without waiting for it
               // and its dialog can appear together with the update dialog.
               AutoLogin(view);
           }
           else if (Utils.checkUrlContains(fcmPage, url.toLowerCase())) {
               Log.e("check for FCM", url);
               String token = FirebaseInstanceId.getInstance().getToken();
               String instanceId = FirebaseInstanceId.getInstance().getId();

               Log.e("instance id..........", instanceId);

               // Appends token and instance ID as a new query, e.g. ".../Page.aspx" becomes
               // ".../Page.aspx?FCMID=<token>&InstanceId=<id>"; a null token is written as the
               // text "null".
               url += "?FCMID=" + token + "&InstanceId=" + instanceId;
               Log.e("FCM URL", url);
               this.webView.loadUrl(url);
           } else if (Utils.checkUrl(scanPage, url.toLowerCase())) {

               // Checks whether GPS or network location is on before the page's scanner is used.
               LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
               boolean gps_enabled = false;
               boolean network_enabled = false;

               // An exception from either provider check leaves its flag false, so that provider
               // counts as disabled.
               try {
                   gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
               } catch (Exception ex) {
               }

               try {
                   network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
               } catch (Exception ex) {
               }

               // The prompt is only advisory: the scan hook below is injected whether or not the
               // user opens settings.
               if (!gps_enabled && !network_enabled) {
                   // notify user
                   AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                   dialog.setMessage(R.string.gps_network_not_enabled);
                   dialog.setPositiveButton(R.string.open_location_settings, new DialogInterface.OnClickListener() {

                       @Override
                       public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                           Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                           context.startActivity(myIntent);

                       }
                   });
                   dialog.setNegativeButton(R.string.Cancel, null);
                   dialog.show();
               }

               if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
                   // Hooks the page's fixed 'btnScan' button to pass the 'txtCode' field value to
                   // the bridge's scanCode.
                   view.evaluateJavascript(" document.getElementById('btnScan').addEventListener(\"click\", function(){\n" +
                           "         app1.scanCode(document.getElementById('txtCode').value);\n" +
                           "        })", null);
               } else {
                   view.loadUrl("javascript:document.getElementById('btnScan').addEventListener(\"click\", function(){\n" +
                           "         app1.scanCode(document.getElementById('txtCode').value);\n" +
                           "\n" +
                           "        })", null);
               }
           } else if (Utils.checkUrl(redirectPage, url.toLowerCase())) {
               // The redirect button's id comes from a resource, and its "name" attribute carries
               // the target URL passed to the bridge's redirectPage.
               String buttonID = context.getString(R.string.btn_redirect);
               if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
                   view.evaluateJavascript(" document.getElementById('" + buttonID + "').addEventListener(\"click\", function(){\n" +
                           "         app1.redirectPage(document.getElementById('" + buttonID + "').getAttribute('name'));\n" +
                           "        })", null);
               } else {
                   view.loadUrl("javascript:document.getElementById('" + buttonID + "').addEventListener(\"click\", function(){\n" +
                           "         app1.redirectPage(document.getElementById('" + buttonID + "').getAttribute('name'));\n" +
                           "\n" +
                           "        })", null);
               }

           }
       } catch (Exception e) {
           // A failure in any branch is only printed, so the remaining steps for that page are
           // skipped.
           e.printStackTrace();
       }

    }
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError errorResponse) {
        Log.e("vvx", "//////////////////OnReceiveError");
        // Sub-resource failures such as a missing image are ignored; only a failed main page opens
        // NoConnectionActivity, which gets the current URL as SERVER_URL. This overload is only
        // called on API 23 and later.
        if (!request.isForMainFrame()) {
            return;
        }
        Intent  intent = new Intent(context, NoConnectionActivity.class);
        intent.putExtra("SERVER_URL", view.getUrl());
        context.startActivity(intent);
    }
    /**
     * Returning true tells the WebView not to load the URL itself; false lets it load normally.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.e("TAG", "shouldOverrideUrlLoading: "+url );
        try {
            // Re-read on every navigation because a PIN may have been stored after this listener
            // was built.
            isPinSet = !Utils.getValue(context, "PIN").equals("");
            final String[] loginPage = context.getString(R.string.Login_Page).toLowerCase().split(",");
            final String[] homePage = context.getString(R.string.Home_Page).toLowerCase().split(",");
            // Matched with contains on the lowercased URL, so "TEL:" or a tel: anywhere in the URL
            // also opens the dialer.
            if (url.toLowerCase().contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                view.getContext().startActivity(intent);
            }else if (url.toLowerCase().contains("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                view.getContext().startActivity(intent);
            } else if (Utils.checkUrl(loginPage, url.toLowerCase())) {
                // Login pages stay inside this WebView, loaded explicitly, and the method returns
                // true.
                view.loadUrl(url);
            } else {
                Intent intent = null;
                Log.e("MainActivity", "shouldOverrideUrlLoading: \n SERVER URL -> " + MainActivity.SERVER_URL + "\n URL -> " + url);

                // The fixed language-redirect URL or the current SERVER_URL stays in this view:
                // FCM pages are reloaded with the push token query and return true, anything else
                // returns false so the WebView loads it. When SERVER_URL is null and the URL is
                // not the fixed one, equals throws and the catch returns false.
                if (url.equals("https://www.loyalty-portal.example/Login/LanguageRedirect.aspx")
                        || MainActivity.SERVER_URL.equals(url)) {
                    final String[] fcmPage = context.getString(R.string.FCM_Page).toLowerCase().split(",");
                    if (Utils.checkUrlContains(fcmPage, url.toLowerCase())) {
                        Log.e("check for FCM", url);
                        String token = FirebaseInstanceId.getInstance().getToken();
                        String instanceId = FirebaseInstanceId.getInstance().getId();

                        Log.e("instance id..........", instanceId);

                        url += "?FCMID=" + token + "&InstanceId=" + instanceId;
                        Log.e("FCM URL", url);
                        this.webView.loadUrl(url);
                        return true;
                    }
                    Log.e("vvx", "gonna return false ");
                    return false;
                }
                else if (!isPinSet && Utils.checkUrlContains(homePage, url.toLowerCase())) {
                    // Home pages without a PIN go to Authentication first, with a PIN straight to
                    // MainActivity; both save the login id and password that the bridge's save
                    // left in Utils.
                    intent = new Intent(view.getContext(), Authentication.class);
                    intent.putExtra("SERVER_URL", url);
                    Utils.saveCredentials(context,Utils.getLoginId(),Utils.getPswd());

                }
                else if (Utils.checkUrlContains(homePage, url.toLowerCase())) {
                    Utils.saveCredentials(context,Utils.getLoginId(),Utils.getPswd());
                    intent = new Intent(view.getContext(), MainActivity.class);
                    intent.putExtra("SERVER_URL", url);
                } else if (MainActivity.SERVER_URL != null && !MainActivity.SERVER_URL.equals(url)) {
                    // Any other URL that differs from SERVER_URL opens a fresh MainActivity for
                    // it, again saving the pending credentials.
                    Utils.saveCredentials(context,Utils.getLoginId(),Utils.getPswd());
                    intent = new Intent(view.getContext(), MainActivity.class);
                    intent.putExtra("SERVER_URL", url);
                }
                if(intent!=null)
                view.getContext().startActivity(intent);
            }
            Log.e("vvx", "gonna return true");
            return true;
        }
        catch (Exception e) {
            // Any exception returns false so the WebView falls back to loading the URL itself.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Offers sign-in with a stored account: with one saved account a five-second countdown dialog
     * fills the form and clicks login unless cancelled; with several, a list lets the user pick
     * one and logs in at once; with none, nothing is shown.
     */
    public void AutoLogin(final WebView view){
        Log.e("AutoLogin", "AutoLogin: ");
        final int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.login);
        builder.setTitle("Auto Login");
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.timer_dialog_layout);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(dialog.getWindow().getAttributes());
        // Widens the dialog to 90% of the screen width, e.g. 1080 px gives 972 px.
        lp.width = (int) (widthPixels * 0.9f);
        dialog.getWindow().setAttributes(lp);
        final TextView timer_text = dialog.findViewById(R.id.dialogueTimerText);
        final Button cancelTimer = dialog.findViewById(R.id.timerCancel);
        // Keys are account names; each password is fetched separately with Utils.getCredential.
        final Map<String, ?> credentialList = Utils.getCredentials(context);
        // Five seconds, ticking each second; itemList is only assigned further down, so it must be
        // set before start() is called.
        countDownTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Seconds are truncated, e.g. 3999 ms left shows "3s".
                timer_text.setText("Will Login with account " + itemList[0] + " in " + millisUntilFinished / 1000 + "s");

                // From the last second on, the text switches to a logging-in message and the
                // cancel button is hidden, so the login can no longer be stopped from the dialog.
                if(millisUntilFinished/1000<=1)
                {
                    timer_text.setTextSize(15);
                    timer_text.setText("Logging in....");
                    cancelTimer.setVisibility(View.GONE);

                }
            }

            public void onFinish() {
                // Skipped when the cancel button has set timerCanceled.
                if (!timerCanceled) {
                    timer_text.setTextSize(15);
                    timer_text.setText("Logging in..... ");
                    cancelTimer.setVisibility(View.GONE);
                    timerLayout.setVisibility(View.GONE);
                    String item = itemList[0];
                    // This local password shadows the field of the same name, so the password
                    // element id is reached through WebViewListner.this.password.
                    String password = Utils.getCredential(context, item);

                    if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
                        // JSONObject.quote turns the name and password into JavaScript string
                        // literals with quotes and backslashes escaped, so such characters keep
                        // the script valid.
                        view.evaluateJavascript("javascript:document.getElementById('" + userId + "').value=" + JSONObject.quote(item) + ";", null);
                        view.evaluateJavascript("javascript:document.getElementById('" + WebViewListner.this.password + "').value=" + JSONObject.quote(password) + ";", null);
                        view.evaluateJavascript("javascript:document.getElementById('" + loginBtn + "').click();", null);
                        dialog.cancel();
                    } else {
                        view.loadUrl("javascript:document.getElementById('" + userId + "').value=" + JSONObject.quote(item) + ";", null);
                        view.loadUrl("javascript:document.getElementById('" + WebViewListner.this.password + "').value=" + JSONObject.quote(password) + ";", null);
                        view.loadUrl("javascript:document.getElementById('" + loginBtn + "').click();", null);
                        dialog.cancel();
                    }
                }
            }
        };
        // The key set's iteration order decides itemList's order, and itemList[0] is the account
        // the countdown uses.
        if (credentialList.size() > 0) {
            itemList = new String[credentialList.size()];
            int i = 0;
            for (String item : credentialList.keySet()) {
                itemList[i] = item;
                i++;
            }
            if (credentialList.size() == 1) {
                cancelTimer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        countDownTimer.cancel();
                        dialog.cancel();
                        // Besides stopping the timer, setting timerCanceled makes a late onFinish
                        // do nothing.
                        timerCanceled = true;

                    }
                });

                dialog.setCancelable(false);
                dialog.show();
                builder.create().setCancelable(false);
                countDownTimer.start();
            }
            else
            {
                AlertDialog.Builder accountBuilder = new AlertDialog.Builder(context);
                accountBuilder.setIcon(R.drawable.login);
                accountBuilder.setTitle("Select Account");
                // Cancel has no action of its own; AlertDialog dismisses the list and no login
                // happens.
                accountBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                accountBuilder.setItems(itemList, new DialogInterface.OnClickListener() {
                    // Picking an account logs in immediately with no countdown, using the same
                    // fill-and-click script as the timer.
                    public void onClick(DialogInterface dialog, int item) {
                        String selectedItem = itemList[item];
                        String password = Utils.getCredential(context, selectedItem);

                        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
                            view.evaluateJavascript("javascript:document.getElementById('" + userId + "').value=" + JSONObject.quote(selectedItem) + ";", null);
                            view.evaluateJavascript("javascript:document.getElementById('" + WebViewListner.this.password + "').value=" + JSONObject.quote(password) + ";", null);
                            view.evaluateJavascript("javascript:document.getElementById('" + loginBtn + "').click();", null);
                        } else {
                            view.loadUrl("javascript:document.getElementById('" + userId + "').value=" + JSONObject.quote(selectedItem) + ";", null);
                            view.loadUrl("javascript:document.getElementById('" + WebViewListner.this.password + "').value=" + JSONObject.quote(password) + ";", null);
                            view.loadUrl("javascript:document.getElementById('" + loginBtn + "').click();", null);

                        }
                    }
                });
                AlertDialog accountDialog = accountBuilder.create();
                accountDialog.setCancelable(true);
                accountDialog.show();
            }
        }
    }

    /**
     * Compares two dotted versions part by part: 0 when the strings match after padding, 1 when
     * the first is higher, 2 when the second is higher, and -1 when they differ as text but every
     * part compares equal. Example: "1.2" vs "1.2.1" pads to "1.2.0"; parts 1 and 2 match, then
     * "0" vs "1" gives 10 < 11, so 2 is returned.
     */
    public int VersionCompare(String str1, String str2){

        // testing for dots count
        int len1 = str1.length() - str1.replace(".", "").length();
        // Dots are counted as the drop in length after removing them, e.g. "1.2.3" has 2.
        int len2 = str2.length() - str2.replace(".", "").length();

        // The shorter version gets ".0" parts until both have as many parts, so "1.2" and "1.2.0"
        // then compare equal.
        if (len1 != len2) {
            int d = Math.abs(len1 - len2);
            if (len1 > len2) {
                for (int i = 1; i <= d; i++) {
                    str2 += ".0";
                }
            }
            else
            {
                for (int i = 1; i <= d; i++) {
                    str1 += ".0";
                }
            }
        }
        if (str1.equals(str2)) {
            return 0;
        }
        String[] s1 = str1.split("\\.");
        String[] s2 = str2.split("\\.");
        for (int i = 0; i < s1.length; i++) {
            String ss1 = s1[i];
            String t1 = "";
            String t2 = "";
            char[] c1 = ss1.toCharArray();
            for(char cc : c1){
                // Lowercase letters become two-digit numbers, 'a' to "01" and 'j' to "10", so "2a"
                // becomes "201".
                if(Character.isLetter(cc))
                {
                    int r = cc - 96;
                    if(r<10)
                    {
                        t1 +=  "0" + r;
                    }else
                        t1 +=  r;
                }else
                    t1 +=  cc;
            }
            ss1 = s2[i];
            c1 = ss1.toCharArray();
            for(char cc : c1){
                if(Character.isLetter(cc))
                {
                    int r = cc - 96;
                    if(r<10)
                    {
                        t2 +=  "0" + r;
                    }else
                        t2 +=  r;
                }else
                    t2 +=  cc;
            }
            // The leading "1" keeps leading zeros significant: "01" and "1" become 101 and 11 and
            // compare unequal.
            s1[i] = "1" + t1;
            s2[i] = "1" + t2;
            int x = Integer.parseInt(s1[i]);
            int y = Integer.parseInt(s2[i]);

            if (x != y) {
                if (x > y) {
                    return 1;
                }
                return 2;
            }
        }
        // Reached when every part is numerically equal though the text differs, e.g. "1.a" and
        // "1.01" both give 101.
        return -1;
    }
}
