package in.selranix.experts;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Map;

/**
 * Stored values and saved accounts (login id to password) in SharedPreferences, the account that
 * the login page last sent, and the matching of URLs with the configured pages.
 */
public class Utils {

    private static String loginId;
    private static String pswd;

    private static SharedPreferences values(Context context) {
        return context.getSharedPreferences("values", Context.MODE_PRIVATE);
    }

    private static SharedPreferences accounts(Context context) {
        return context.getSharedPreferences("accounts", Context.MODE_PRIVATE);
    }

    /** Returns "" when nothing is stored. */
    public static String getValue(Context context, String key) {
        return values(context).getString(key, "");
    }

    public static void setValue(Context context, String key, String value) {
        values(context).edit().putString(key, value).apply();
    }

    public static String getLoginId() {
        return loginId;
    }

    public static void setLoginId(String loginId) {
        Utils.loginId = loginId;
    }

    public static String getPswd() {
        return pswd;
    }

    public static void setPswd(String pswd) {
        Utils.pswd = pswd;
    }

    /** Saves nothing until the login page has sent a login id. */
    public static void saveCredentials(Context context, String loginId, String password) {
        if (!TextUtils.isEmpty(loginId)) {
            accounts(context).edit().putString(loginId, password).apply();
        }
    }

    public static Map<String, ?> getCredentials(Context context) {
        return accounts(context).getAll();
    }

    public static String getCredential(Context context, String loginId) {
        return accounts(context).getString(loginId, "");
    }

    /** True when the url contains one of the pages, so a page with a query string matches too. */
    public static boolean checkUrl(String[] pages, String url) {
        for (String page : pages) {
            if (url.contains(page)) {
                return true;
            }
        }
        return false;
    }

    /** True only when the url is one of the pages itself. */
    public static boolean checkUrlContains(String[] pages, String url) {
        return Arrays.asList(pages).contains(url);
    }
}
