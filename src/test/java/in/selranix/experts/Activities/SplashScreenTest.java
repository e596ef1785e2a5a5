/*
 * Starts the splash screen the way the launcher does and checks which screen it opens next:
 * MainActivity with no stored PIN, FingerprintActivity with one. The PIN case also checks that
 * launching empties the cache directory. The files directory, the stored PIN and the values
 * preferences file must stay in place.
 */
package in.selranix.experts.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import in.selranix.experts.MainActivity;
import in.selranix.experts.R;
import in.selranix.experts.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher's activity as the phone would and returns the screen it opens. */
    private Intent launch() throws Exception {
        // The launch intent comes from the package manager, so the splash screen sees the same
        // intent the launcher sends.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // The expected text has two spaces between the word and the number.
        assertEquals("Version  1.0", ((TextView) splash.findViewById(R.id.appVersionText)).getText().toString());
        // The loop polls up to 100 times at 100 ms, about ten seconds of real time, because the
        // next screen may start after setup returns.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the splash screen opened nothing");
    }

    @Test
    public void opensMainActivityWithoutPin() throws Exception {
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void opensFingerprintActivityWithStoredPinAndClearsCache() throws Exception {
        Utils.setValue(app, "PIN", "1234");
        // A file in the cache directory and one in the files directory tell a cache wipe apart
        // from a wider data wipe.
        File cached = new File(app.getCacheDir(), "page.tmp");
        cached.createNewFile();
        File kept = new File(app.getFilesDir(), "kept.txt");
        kept.createNewFile();
        assertEquals(FingerprintActivity.class.getName(), launch().getComponent().getClassName());
        assertFalse(cached.exists());
        assertTrue(kept.exists());
        assertEquals("1234", Utils.getValue(app, "PIN"));
        // The preferences file surviving on disk shows the wipe did not reach shared_prefs.
        assertTrue(new File(app.getDataDir(), "shared_prefs/values.xml").exists());
    }
}
