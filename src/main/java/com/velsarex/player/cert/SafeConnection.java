/*
 * Builds an Apache DefaultHttpClient that sends http through a plain socket factory on port 80 and
 * https on port 443 through a socket factory made from a BKS keystore stored as an app raw
 * resource. create is the entry point and calls createAdditionalCertsSSLSocketFactory. Any
 * keystore loading failure is rethrown unchecked, so it surfaces as a failure of create itself.
 */
package com.velsarex.player.cert;

import android.content.Context;

import com.velsarex.player.R;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SafeConnection {
    public static SafeConnection shared = new SafeConnection();
    public DefaultHttpClient create(Context context) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", createAdditionalCertsSSLSocketFactory(context), 443));

        HttpParams params = new BasicHttpParams();
        // The connect timeout is in milliseconds, so a connection must open within 6 seconds; no
        // socket read timeout is set here.
        HttpConnectionParams.setConnectionTimeout(params, 6000);

        // A thread-safe connection manager lets one returned client serve requests from several
        // threads.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }

    protected SSLSocketFactory createAdditionalCertsSSLSocketFactory(Context context) {
        try {
            final KeyStore ksTrust = KeyStore.getInstance("BKS");
            try (final InputStream in = context.getResources().openRawResource(R.raw.mystore)) {
                // The keystore password comes from a string resource; a wrong password or damaged
                // resource makes load throw.
                ksTrust.load(in, context.getString(R.string.mystore_password).toCharArray());
            }

            return new AdditionalKeyStoresSSLSocketFactory(ksTrust);
        } catch (final Exception e) {
            // Missing resource, bad format or wrong password all end up here as a RuntimeException
            // wrapping the cause.
            throw new RuntimeException(e);
        }
    }
}
