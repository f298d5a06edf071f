/*
 * Wraps FingerprintManagerCompat to start and cancel a fingerprint scan. authenticate runs only
 * when the fingerprint permission is granted, hardware exists and at least one finger is enrolled.
 * It keeps the CancellationSignal so that cancel can stop that scan later.
 */
package com.transsion.applock.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

public class FingerprintHelper {

    private Context context;
    private final FingerprintManagerCompat fingerprintManager;
    private CancellationSignal cancellationSignal;

    public FingerprintHelper(Context context) {
        this.context = context;
        this.fingerprintManager = FingerprintManagerCompat.from(context);
    }

    public boolean isFingerprintAvailable() {
        // Context.checkSelfPermission exists from API 23 on, so this check assumes that platform
        // level.
        if (fingerprintManager != null &&
                context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT)
                        == PackageManager.PERMISSION_GRANTED) {
            return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
        }
        return false;
    }

    public void authenticate(FingerprintManagerCompat.AuthenticationCallback callback) {
        if (callback != null && isFingerprintAvailable()) {
            if (fingerprintManager != null) {
                // Each call replaces the previous signal, so cancel only stops the most recent
                // scan.
                cancellationSignal = new CancellationSignal();
                fingerprintManager.authenticate(null, 0, cancellationSignal, callback, null);
            }
        }
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }
}
