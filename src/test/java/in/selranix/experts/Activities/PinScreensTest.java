/*
 * Runs the two PIN screens under Robolectric and checks where each one goes. The enter helper
 * types into pinText, presses pinButton and returns whatever activity was started, so a null
 * result means the entry was refused. The lock helper stores a PIN and then builds the fingerprint
 * screen.
 */
package in.selranix.experts.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import in.selranix.experts.MainActivity;
import in.selranix.experts.R;
import in.selranix.experts.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class PinScreensTest {

    private static final String HOME = "https://www.loyalty-portal.example/home/home.aspx";
    private final Context app = RuntimeEnvironment.getApplication();

    private Intent enter(Activity activity, String pin) {
        ((EditText) activity.findViewById(R.id.pinText)).setText(pin);
        activity.findViewById(R.id.pinButton).performClick();
        // getNextStartedActivity consumes the recorded intent, so each call sees only what this
        // click started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private FingerprintActivity lock() {
        Utils.setValue(app, "PIN", "2468");
        return Robolectric.buildActivity(FingerprintActivity.class).setup().get();
    }

    @Test
    public void authenticationStoresTheNewPin() {
        Authentication activity = Robolectric.buildActivity(Authentication.class,
                new Intent().putExtra("SERVER_URL", HOME)).setup().get();
        // An empty entry is refused before anything is stored or started.
        assertNull(enter(activity, ""));
        assertFalse(activity.isFinishing());
        Intent main = enter(activity, "1357");
        // The value is read back from the same preferences that Utils writes, which shows the
        // click stored it before leaving.
        assertEquals("1357", Utils.getValue(app, "PIN"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(HOME, main.getStringExtra("SERVER_URL"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintScreenOpensForTheStoredPinOnly() {
        FingerprintActivity activity = lock();
        assertNull(enter(activity, "1111"));
        assertNull(enter(activity, ""));
        assertFalse(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), enter(activity, "2468").getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void matchingFingerprintOpensMainActivity() {
        // The fingerprint service's shadow is set up before lock builds the screen, because
        // onCreate checks hardware and enrolled prints only once.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        FingerprintActivity activity = lock();
        // This fires the success callback that onCreate registered through authenticate, with
        // nothing typed.
        sensor.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
