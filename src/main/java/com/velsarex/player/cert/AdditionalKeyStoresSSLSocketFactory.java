package com.velsarex.player.cert;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory that trusts a server accepted either by the system CAs or by the
 * certificates in the given keystore.
 */
public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {

    public AdditionalKeyStoresSSLSocketFactory(KeyStore keyStore) throws Exception {
        super(createContext(keyStore));
    }

    private static SSLContext createContext(KeyStore keyStore) throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{new AdditionalKeyStoresTrustManager(keyStore)}, null);
        return sslContext;
    }

    /**
     * Tries the system trust manager first, then the one made from the keystore.
     */
    private static class AdditionalKeyStoresTrustManager implements X509TrustManager {

        private final List<X509TrustManager> x509TrustManagers = new ArrayList<>();

        AdditionalKeyStoresTrustManager(KeyStore keyStore) throws Exception {
            TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            original.init((KeyStore) null);

            TrustManagerFactory additional = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            additional.init(keyStore);

            for (TrustManagerFactory tmf : new TrustManagerFactory[]{original, additional}) {
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        x509TrustManagers.add((X509TrustManager) tm);
                    }
                }
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            x509TrustManagers.get(0).checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            CertificateException last = null;
            for (X509TrustManager tm : x509TrustManagers) {
                try {
                    tm.checkServerTrusted(chain, authType);
                    return;
                } catch (CertificateException e) {
                    last = e;
                }
            }
            throw last != null ? last : new CertificateException("No trust manager");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            List<X509Certificate> list = new ArrayList<>();
            for (X509TrustManager tm : x509TrustManagers) {
                for (X509Certificate cert : tm.getAcceptedIssuers()) {
                    list.add(cert);
                }
            }
            return list.toArray(new X509Certificate[0]);
        }
    }
}
