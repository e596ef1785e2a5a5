/*
 * Shows a splash screen with the app version, then after five seconds opens MainActivity or
 * FingerprintActivity depending on the stored "PIN" value. Each start also empties the cache
 * directory, keeping only its "lib" entry.
 */
package in.selranix.experts.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import in.selranix.experts.MainActivity;
import in.selranix.experts.R;
import in.selranix.experts.Utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class SplashScreen extends Activity {

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 5000;


    @Override
    protected void onStart() {
        // Runs on every start, including a return from the background, before the superclass
        // handles onStart.
        deleteCache();
        super.onStart();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        ImageView splashImg = findViewById(R.id.splashImg);
        TextView versionNumtxt =findViewById(R.id.appVersionText);
     try {
         String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        versionNumtxt.setText("Version  "+ versionName);
    } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
       }

        try {
            URL url = new URL("http://www.gstatic.com/webp/gallery3/1.png");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Waiting on a background thread keeps the UI thread free to draw the splash layout.
        new Thread() {
            public void run() {
                super.run();
                try {
                    sleep(SPLASH_TIME_OUT);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // Placed in finally so the next screen opens even if the sleep is interrupted.
                    Intent intent;



                    // An empty stored PIN goes straight to MainActivity; any other value goes
                    // through FingerprintActivity first.
                    if (Utils.getValue(SplashScreen.this, "PIN").equals("")) {
                        intent = new Intent(SplashScreen.this, MainActivity.class);

                    } else {
                        intent = new Intent(SplashScreen.this, FingerprintActivity.class);

                    }
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so Back does not return to
                    // it.
                    finish();
                }
            }
        }.start();

    }

    /**
     * Clears the cache directory. Every entry except "lib" is removed.
     */
    public void deleteCache() {
        File cacheDir = getCacheDir();
        if (cacheDir.exists()) {
            String[] children = cacheDir.list();
            for (int i = 0; i < children.length; i++) {
                // Only top-level names are compared, so a "lib" entry survives with all of its
                // contents.
                if (!children[i].equals("lib")) {
                    deleteDir(new File(cacheDir,children[i]));
                }
            }
        }
    }

    /**
     * Deletes depth-first because a directory can be removed only once it is empty. It stops and
     * returns false at the first child that cannot be deleted, leaving the remaining entries in
     * place. A plain file or an empty directory goes straight to dir.delete(). deleteCache ignores
     * the returned value.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }


}
