/*
 * Builds a TLS socket factory that trusts exactly one CA certificate embedded as a PEM string, in
 * place of the platform's default trust store. getSocketFactory caches the result in a static
 * field and builds it through createSocketFactory only while that field is null. Both methods are
 * static synchronized, so they share the class lock and the build runs at most once at a time.
 */
package com.quaderia.sdk.internal.utils;

import com.quaderia.sdk.internal.log.Logger;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class SslSocketFactoryProvider {

    /**
     * Cached factory; null until a build succeeds, so callers may receive null.
     */
    private static SSLSocketFactory sslSocketFactory = null;

    /**
     * If a build fails and returns null, the field stays null and the next call tries the whole
     * build again.
     */
    public synchronized static SSLSocketFactory getSocketFactory() {
        if (null == sslSocketFactory) {
            sslSocketFactory = createSocketFactory();
        }

        return sslSocketFactory;
    }

    /**
     * Returns null when the embedded bytes fail either integrity check or when any certificate,
     * key store or TLS setup step throws; otherwise returns a factory whose sockets accept only
     * servers whose certificate chain leads to the embedded CA.
     */
    private synchronized static SSLSocketFactory createSocketFactory() {
        // This local shadows the static field, so the assignment below fills only the return
        // value; getSocketFactory stores it in the field.
        SSLSocketFactory sslSocketFactory = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // build certificate from string
            byte[] crt = "-----BEGIN CERTIFICATE-----\nMIIE0DCCA7igAwIBAgIJAOdtKbM8BpqfMA0GCSqGSIb3DQEBBQUAMIGgMQswCQYD\nVQQGEwJVUzELMAkGA1UECBMCQ0ExIjAgBgNVBAcTGTE0NTAgRWwgQ2FtaW5vIE1l\nbmxvIFBhcmsxFzAVBgNVBAoTDklkZGljdGlvbiBJbmMuMQswCQYDVQQLEwJDQTEX\nMBUGA1UEAxMOSWRkaWN0aW9uIEluYy4xITAfBgkqhkiG9w0BCQEWEmluZm9AaWRk\naWN0aW9uLmNvbTAeFw0xNDAxMjAxNDM4NTZaFw0zNDAxMTUxNDM4NTZaMIGgMQsw\nCQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExIjAgBgNVBAcTGTE0NTAgRWwgQ2FtaW5v\nIE1lbmxvIFBhcmsxFzAVBgNVBAoTDklkZGljdGlvbiBJbmMuMQswCQYDVQQLEwJD\nQTEXMBUGA1UEAxMOSWRkaWN0aW9uIEluYy4xITAfBgkqhkiG9w0BCQEWEmluZm9A\naWRkaWN0aW9uLmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKwd\nqUbGzLMPjaGGI3f2HstL5uNyhkJKnpfUrYjxH+hCRUpZqxbzxeHcZ86YZiZtSniN\nkLj7pfoC3SK19hrUJP3S864DD97Lbp6EkRqSKc7jVTPa4o0jvAW4iVZRtgVc4Tg2\nn+cmxRPoxHNfzmmOR1jPbNu0Mn334RjdU6KHsxg8MpCUEEOWBKz83cAW0CVHWGPW\n2+aMlMhHXLVnhvjXCfYDAzGOro9XSafaylDWRPTkB1DSyBREvlKfGpiRJYNInX+C\n6/dke1OFqaA4zKaIgPJrj7s65+Sp36e36+MH0Gl1i7aaRc9H6dx4Ztw3lsqGUTgo\nUAODCxT1j+Dhgd48UssCAwEAAaOCAQkwggEFMB0GA1UdDgQWBBRHzy+XI3nEMu1L\nXBUJX1CnIX+TDTCB1QYDVR0jBIHNMIHKgBRHzy+XI3nEMu1LXBUJX1CnIX+TDaGB\npqSBozCBoDELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAkNBMSIwIAYDVQQHExkxNDUw\nIEVsIENhbWlubyBNZW5sbyBQYXJrMRcwFQYDVQQKEw5JZGRpY3Rpb24gSW5jLjEL\nMAkGA1UECxMCQ0ExFzAVBgNVBAMTDklkZGljdGlvbiBJbmMuMSEwHwYJKoZIhvcN\nAQkBFhJpbmZvQGlkZGljdGlvbi5jb22CCQDnbSmzPAaanzAMBgNVHRMEBTADAQH/\nMA0GCSqGSIb3DQEBBQUAA4IBAQBnx/yVqw6A/9b/uC2iNDK8bke5SeMJyEOVvLRb\nScDCnBNgb/C3w/odT2Oc7D0kazqNr50ualtmRib2HfdFdlMF8vHCdspVBQQ2kKXE\nqAfVMjC9GtWf1T6l2zYGE8OLtsRPR1tGlj4+P0hH1LaMTCT+FwhvQkRtnK3110FJ\nBLZzPFUuWEhK8SaR2tZeBipCUt0kmdqMRWNEl5spQbwJDD/uLL+00mOgw7AdzzUO\n5JZnyIJJ/8kUrdq9eInvJ5pCUb4AE18f/PEmG5962sXgfeiWLZL0qM9drqOAcq0W\nnr5am/RzKR2XRdQ9VoAFXII4cBs4yNwfx2VL96Gn8E0yCMfV\n-----END CERTIFICATE-----".getBytes("US-ASCII");

            // The encoded PEM must match a fixed byte count before any parsing, and the early
            // return skips all setup.
            if (crt.length != 1727) {
                return null;
            }

            String digest = HashUtils.digest(crt, "md5");

            // A second check compares the MD5 digest, as lowercase hex, against a fixed value and
            // returns null on any mismatch.
            if (!digest.equals("e79da00840c3582bfa7c3d1f5f537d3a")) {
                return null;
            }

            InputStream caInput = new ByteArrayInputStream(crt);

            Certificate ca;
            ca = cf.generateCertificate(caInput);
            caInput.close();

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty key store, so the single entry added
            // next is its only trusted certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // Because the factory is initialised from this key store alone, system CAs are not
            // consulted.
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null random source leaves
            // the provider's default in place.
            sslContext.init(null, tmf.getTrustManagers(), null);
            sslSocketFactory = sslContext.getSocketFactory();

        } catch (CertificateException e) {
            Logger.debug("Exception create SSLSocketFactory: " + e.getMessage());
        } catch (IOException e) {
            Logger.debug("Exception create SSLSocketFactory: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Logger.debug("Exception create SSLSocketFactory: " + e.getMessage());
        } catch (KeyStoreException e) {
            Logger.debug("Exception create SSLSocketFactory: " + e.getMessage());
        } catch (KeyManagementException e) {
            Logger.debug("Exception create SSLSocketFactory: " + e.getMessage());
        }
        return sslSocketFactory;
    }
}
