/*
 * Builds a TLS SSLContext whose only trust anchor is the single X.509 certificate read from the
 * named asset file. The certificate goes into an in-memory PKCS12 key store under the alias trust.
 * That store backs both the key manager and trust manager factories, and all failures propagate as
 * the declared checked exceptions.
 */
package com.transsion.applock.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslContextFactory {

    public static SSLContext createSslContext(Context context, String certificateName)
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException {
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        InputStream caInput = context.getAssets().open(certificateName);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate ca = cf.generateCertificate(caInput);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with a null stream creates an empty store, which setCertificateEntry requires.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("trust", ca);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The store holds no private key, so no client certificate is offered.
        kmf.init(keyStore, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        sslcontext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
        return sslcontext;
    }
}
