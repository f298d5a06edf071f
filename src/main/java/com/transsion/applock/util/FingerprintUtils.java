/*
 * Supplies fixed preference key names for the security question and fingerprint settings, and
 * reads the enrolled fingerprint list by reflection.
 */
package com.transsion.applock.util;

import android.hardware.fingerprint.FingerprintManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 指纹KEY辅助类
 */
public class FingerprintUtils {

    public static String getSecurityQuestionIndexKey() {
        return "SETTINGS_SECQUESTION_INDEX";
    }

    public static String getSecurityQuestionAnswerKey() {
        return "SETTINGS_SECQUESTION_ANSWER";
    }

    public static String getFingerprintUseKey() {
        return "FINGERPRINT_USE_AS_APPLOCK";
    }

    public static List<Object> getEnrolledFingerprints(FingerprintManager fm) {
        List<Object> fingerprints = new ArrayList<>();
        try {
            // Looked up by name at run time. Any failure in the lookup or the call is logged and
            // leaves the empty list, so callers get an empty result instead of an exception.
            Method method = FingerprintManager.class.getMethod("getEnrolledFingerprints");
            fingerprints = (List<Object>)method.invoke(fm);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AppLock_ReflectUtils", "getEnrolledFingerprints exception: "+ e.toString());
        }
        return fingerprints;
    }
}
