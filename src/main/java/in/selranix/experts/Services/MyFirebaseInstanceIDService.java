/*
 * Reacts to a new Firebase instance ID token by reading and logging the refreshed token and
 * subscribing this install to one fixed messaging topic, so topic messages keep arriving after the
 * token changes.
 */
package in.selranix.experts.Services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("Token", "Refreshed token: " + refreshedToken);
        FirebaseMessaging.getInstance().subscribeToTopic("exxonApp20");

    }
}
