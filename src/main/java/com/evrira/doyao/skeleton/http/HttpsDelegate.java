/*
 * Builds two-way TLS for an AsyncHttpClient in one call. Each non-null certificate stream becomes
 * a trusted entry in an empty in-memory trust store, and the PKCS#12 stream is loaded as the
 * client key store with the given password. Both then go into an SSLSocketFactory that is set on
 * the client. Any failure is only logged, and setSSLSocketFactory is then never reached.
 */
package com.evrira.doyao.skeleton.http;

import com.loopj.android.http.AsyncHttpClient;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import timber.log.Timber;

/**
 * Sets up two-way TLS for an AsyncHttpClient: the given server certificates are trusted and the
 * PKCS#12 client key store is presented to the server.
 */
public class HttpsDelegate {

    public void setCertificates(AsyncHttpClient httpClient, InputStream[] certificates,
                                InputStream clientKeyStore, String password) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty store instead of reading one.
            trustStore.load(null);
            // Aliases count only the certificates actually added, so skipped nulls leave no gap:
            // streams [a, null, b] get aliases "0" and "1".
            int index = 0;
            for (InputStream certificate : certificates) {
                if (certificate == null) {
                    continue;
                }
                trustStore.setCertificateEntry(Integer.toString(index++),
                        certificateFactory.generateCertificate(certificate));
                certificate.close();
            }

            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(clientKeyStore, password.toCharArray());
            clientKeyStore.close();

            httpClient.setSSLSocketFactory(new SSLSocketFactory(keyStore, password, trustStore));
        } catch (Exception e) {
            Timber.e(e, "Fail to set certificates");
        }
    }
}
