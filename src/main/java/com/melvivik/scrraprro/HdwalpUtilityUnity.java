/*
 * Holds process-wide static state that screens share (a stored query string, an ads flag, a
 * pending link) and returns the Firebase instance token.
 */
package com.melvivik.scrraprro;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

public class HdwalpUtilityUnity {
    public static String myurldata;
    public static boolean isAdsVisible = true;
    public static String DMS_content;

    public static String getFCMToken(Context context) {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
