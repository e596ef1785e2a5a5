package in.selranix.experts.Services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    @Test
    public void tokenRefreshSubscribesToTheTopic() throws Exception {
        // The phone starts Firebase's init provider with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "in.selranix.experts.firebaseinitprovider");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // Offline, Firebase Messaging keeps the subscription in its queue for the push server.
        String queue = "";
        for (int i = 0; i < 100 && !queue.contains("exxonApp20"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            queue = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid",
                    Context.MODE_PRIVATE).getString("topic_operation_queue", "");
        }
        assertTrue(queue, queue.contains("S!exxonApp20"));
    }
}
