/*
 * Stand-in for the Tapjoy ad service, which no registry here serves. It shows no ads and reaches
 * no server: it answers at once and logs what it gets under the tag "Tapjoy".
 */
package com.tapjoy;

import android.util.Log;

public class TJPrivacyPolicy {
    public void setUserConsent(TJStatus status) {
        Log.i(Tapjoy.TAG, "setUserConsent: " + status);
    }

    public void setBelowConsentAge(TJStatus status) {
        Log.i(Tapjoy.TAG, "setBelowConsentAge: " + status);
    }
}
