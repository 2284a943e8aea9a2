/*
 * On a token refresh from Firebase, passes the new token to sendRegistrationToServer, but only
 * while a network connection is present.
 */
package com.melvonor.melvonor.endpoint.fcm;

import com.melvonor.melvonor.utils.NetworkUtils;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyInstanceIdListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        if(NetworkUtils.isConnected(getApplicationContext())) {
            sendRegistrationToServer(s);
        }
    }

    private void sendRegistrationToServer(String token) {
    }
}
