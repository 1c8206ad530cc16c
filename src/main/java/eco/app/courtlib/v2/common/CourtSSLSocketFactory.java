/*
 * Builds TLS socket factories whose trust comes from a given certificate store. The instance form
 * holds an SSLContext initialised from a caller's KeyStore and passes its unconnected and layered
 * socket calls to that context's factory. The static path, used by DataRequestAsyncTask, parses
 * the certificate in the raw resource court and stores it alone in a new in-memory KeyStore. It
 * then builds a fresh TLS context from trust managers for that store, and failures there come back
 * as null, not exceptions.
 */
package eco.app.courtlib.v2.common;

import android.content.Context;

import eco.app.courtlib.v2.MainActivity;
import eco.app.courtlib.v2.R;
import eco.app.courtlib.v2.v1.ebook.MainTabMenu;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * sSSL 권한 클래스
 */
public class CourtSSLSocketFactory extends SSLSocketFactory{

    /**
     * Initialised before the constructor body runs, so the init call there always finds it set.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public CourtSSLSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException{

        // Server chains are checked only against the certificates in keyStore.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
        trustManagerFactory.init(keyStore);

        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) throws IOException {
        return null;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    /**
     * Each call builds a new context. If getTrustManagers gives null, SSLContext.init uses the
     * platform's default trust managers, and any exception is printed and yields null.
     */
    public static SSLSocketFactory getSslSocketFactory() {
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null,
                    getTrustManagers(),
                    null);
            return sslcontext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the bundled certificate cannot be read or parsed.
     */
    public static TrustManager[] getTrustManagers() {
        try {
            CertificateFactory cf;
            InputStream caInput = null;

            Certificate ca = null;
            cf = CertificateFactory.getInstance("X.509");
            // MainActivity's context, or the e-book front's when that was started on its own. The
            // stream is closed in finally whether parsing succeeds or not.
            Context context = MainActivity.getAppContext() != null ? MainActivity.getAppContext() : MainTabMenu.self;
            caInput = context.getResources().openRawResource(R.raw.court);

            try {
                // A parse failure is caught here, leaving ca null, which the check below turns
                // into a null result.
                ca = cf.generateCertificate(caInput);

                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } catch (CertificateException e) {
                e.printStackTrace();
            } finally {
                caInput.close();
            }
            // Create a TrustManager that trusts the CAs in our KeyStore
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty store, which is required before any
            // entry can be set.
            keyStore.load(null, null);
            if (ca != null) {
                // The store holds only this entry, under the alias ca.
                keyStore.setCertificateEntry("ca", ca);
            } else {
                return null;
            }

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            return tmf.getTrustManagers();

        } catch (Exception e) {
        }
        // Any exception above, such as a missing resource, is dropped silently and yields null.
        return null;
    }
}
