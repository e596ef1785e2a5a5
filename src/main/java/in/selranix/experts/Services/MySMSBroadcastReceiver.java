/*
 * Listens for the SMS Retriever result broadcast, pulls the first run of eight digits out of a
 * retrieved message and rebroadcasts it under the "testABC" action with a "message" extra, for an
 * in-app receiver of that action to read. Only a successful retrieval is acted on.
 */
package in.selranix.experts.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * The empty alternative lets a match start anywhere, so the first eight consecutive digits
     * win; in "code 123456789" the match is "12345678".
     */
    public Pattern pattern = Pattern.compile("(|^)\\d{8}");
    public MySMSBroadcastReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

            // Other broadcast actions can reach this method but are ignored.
            if  (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                assert extras != null;
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                // Status codes other than SUCCESS, such as a retrieval timeout, fall through and
                // send nothing.
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        Log.e("Reciever", "SMS received");
                        // Extract the 8-digit code from the message and broadcast it to the app
                        Matcher m = pattern.matcher(message);
                        Intent codeIntent = new Intent("testABC");
                        // Limiting the intent to this package keeps the code from being delivered
                        // to other apps.
                        codeIntent.setPackage(context.getPackageName());
                        // Stays empty when no eight-digit run is found, and the broadcast is still
                        // sent carrying that empty string.
                        String otp="";
                        try {
                            if (m.find()) {
                                otp = m.group();
                                Log.e("otp", "code found");
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        codeIntent.putExtra("message",otp);
                        context.sendBroadcast(codeIntent);
                        break;
                }
            }


    }

}
