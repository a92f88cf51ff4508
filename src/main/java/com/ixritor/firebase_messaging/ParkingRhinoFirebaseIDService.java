/*
 * Receives Firebase instance-ID token refreshes, fetches the newly issued registration token and
 * hands it to AppPreference so the app keeps the current device token.
 */
package com.ixritor.firebase_messaging;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixritor.data_storage.AppPreference;

public class ParkingRhinoFirebaseIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        //Getting registration token

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        AppPreference.getInstance().setFirBaseCurrentDeviceRegToken(refreshedToken);

    }

}
