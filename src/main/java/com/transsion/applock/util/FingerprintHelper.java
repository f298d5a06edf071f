package com.transsion.applock.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class FingerprintHelper {

    private Context context;
    private final android.support.a.b.a.a fingerprintManager;
    private android.support.a.c.b cancellationSignal;

    public FingerprintHelper(Context context) {
        this.context = context;
        this.fingerprintManager = android.support.a.b.a.a.a(context);
    }

    public boolean isFingerprintAvailable() {
        if (fingerprintManager != null &&
                context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT)
                        == PackageManager.PERMISSION_GRANTED) {
            return fingerprintManager.b() && fingerprintManager.a();
        }
        return false;
    }

    public void authenticate(android.support.a.b.a.a.b callback) {
        if (callback != null && isFingerprintAvailable()) {
            if (fingerprintManager != null) {
                cancellationSignal = new android.support.a.c.b();
                fingerprintManager.a(null, 0, cancellationSignal, callback, null);
            }
        }
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.a();
        }
    }
}
