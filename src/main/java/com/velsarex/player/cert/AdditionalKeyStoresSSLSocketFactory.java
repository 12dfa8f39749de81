/*
 * Merges two sets of trusted certificates into one in-memory KeyStore and passes it to the Apache
 * SSLSocketFactory constructor. The first set is every issuer accepted by the platform's default
 * X509 trust managers; the second is every entry of the caller's keystore. The merge runs once, in
 * a static helper, before the superclass is built.
 */
package com.velsarex.player.cert;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory that trusts a server accepted either by the system CAs or by the
 * certificates in the given keystore: both go into one trust store.
 */
public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {

    public AdditionalKeyStoresSSLSocketFactory(KeyStore keyStore) throws Exception {
        super(withSystemCertificates(keyStore));
    }

    private static KeyStore withSystemCertificates(KeyStore keyStore) throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty store; entries cannot be set on a store that
        // was never loaded.
        trusted.load(null, null);
        TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore selects the platform's default CA set.
        system.init((KeyStore) null);
        int count = 0;
        for (TrustManager tm : system.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                for (X509Certificate cert : ((X509TrustManager) tm).getAcceptedIssuers()) {
                    trusted.setCertificateEntry("system" + count++, cert);
                }
            }
        }
        for (String alias : Collections.list(keyStore.aliases())) {
            // The "additional-" prefix keeps caller aliases apart from the numbered "system0",
            // "system1", ... entries, so none replaces a system certificate.
            trusted.setCertificateEntry("additional-" + alias, keyStore.getCertificate(alias));
        }
        return trusted;
    }
}
