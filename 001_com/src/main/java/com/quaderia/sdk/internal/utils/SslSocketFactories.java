package com.quaderia.sdk.internal.utils;

import com.quaderia.sdk.internal.log.Logger;
import java.io.ByteArrayInputStream;
import java.io.IOException;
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

/**
 * Utility class providing the preloaded SSLSocketFactory used for HTTP connections.
 *
 */
public final class SslSocketFactories {
	
    /** Preloaded SSLSocketFactory with in-app root certificate */
    private static SSLSocketFactory socketFactory = null;
    
    /**
	 * Provides the SSLSocketFactory trusting the embedded root certificate, creating it on first use.
	 * @return the constructed and initialized SSLSocketFactory, null if any error occurred
     */
    public synchronized static SSLSocketFactory getSocketFactory() {
	
	    // A failed build leaves the field null, so every later call retries the whole construction
	    // instead of caching the failure.
	    if (socketFactory == null)
	    	socketFactory = createSocketFactory();
	    
		return socketFactory;
	}
	
    /**
     * Constructs and initializes an SSLSocketFactory using the root certificate embedded in the code
     * @return the SSLSocketFactory, null if any error occurred
     */
    private synchronized static SSLSocketFactory createSocketFactory() {
    	
    	try {
    	
	        // Load the CA certificate
	        CertificateFactory cf = CertificateFactory.getInstance("X.509");
	        // The length and digest checked below are taken over these exact bytes, including each
	        // "\n"; editing the text means updating both values together.
	        byte[] caBin = "-----BEGIN CERTIFICATE-----\nMIIE0DCCA7igAwIBAgIJAOdtKbM8BpqfMA0GCSqGSIb3DQEBBQUAMIGgMQswCQYD\nVQQGEwJVUzELMAkGA1UECBMCQ0ExIjAgBgNVBAcTGTE0NTAgRWwgQ2FtaW5vIE1l\nbmxvIFBhcmsxFzAVBgNVBAoTDklkZGljdGlvbiBJbmMuMQswCQYDVQQLEwJDQTEX\nMBUGA1UEAxMOSWRkaWN0aW9uIEluYy4xITAfBgkqhkiG9w0BCQEWEmluZm9AaWRk\naWN0aW9uLmNvbTAeFw0xNDAxMjAxNDM4NTZaFw0zNDAxMTUxNDM4NTZaMIGgMQsw\nCQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExIjAgBgNVBAcTGTE0NTAgRWwgQ2FtaW5v\nIE1lbmxvIFBhcmsxFzAVBgNVBAoTDklkZGljdGlvbiBJbmMuMQswCQYDVQQLEwJD\nQTEXMBUGA1UEAxMOSWRkaWN0aW9uIEluYy4xITAfBgkqhkiG9w0BCQEWEmluZm9A\naWRkaWN0aW9uLmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAKwd\nqUbGzLMPjaGGI3f2HstL5uNyhkJKnpfUrYjxH+hCRUpZqxbzxeHcZ86YZiZtSniN\nkLj7pfoC3SK19hrUJP3S864DD97Lbp6EkRqSKc7jVTPa4o0jvAW4iVZRtgVc4Tg2\nn+cmxRPoxHNfzmmOR1jPbNu0Mn334RjdU6KHsxg8MpCUEEOWBKz83cAW0CVHWGPW\n2+aMlMhHXLVnhvjXCfYDAzGOro9XSafaylDWRPTkB1DSyBREvlKfGpiRJYNInX+C\n6/dke1OFqaA4zKaIgPJrj7s65+Sp36e36+MH0Gl1i7aaRc9H6dx4Ztw3lsqGUTgo\nUAODCxT1j+Dhgd48UssCAwEAAaOCAQkwggEFMB0GA1UdDgQWBBRHzy+XI3nEMu1L\nXBUJX1CnIX+TDTCB1QYDVR0jBIHNMIHKgBRHzy+XI3nEMu1LXBUJX1CnIX+TDaGB\npqSBozCBoDELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAkNBMSIwIAYDVQQHExkxNDUw\nIEVsIENhbWlubyBNZW5sbyBQYXJrMRcwFQYDVQQKEw5JZGRpY3Rpb24gSW5jLjEL\nMAkGA1UECxMCQ0ExFzAVBgNVBAMTDklkZGljdGlvbiBJbmMuMSEwHwYJKoZIhvcN\nAQkBFhJpbmZvQGlkZGljdGlvbi5jb22CCQDnbSmzPAaanzAMBgNVHRMEBTADAQH/\nMA0GCSqGSIb3DQEBBQUAA4IBAQBnx/yVqw6A/9b/uC2iNDK8bke5SeMJyEOVvLRb\nScDCnBNgb/C3w/odT2Oc7D0kazqNr50ualtmRib2HfdFdlMF8vHCdspVBQQ2kKXE\nqAfVMjC9GtWf1T6l2zYGE8OLtsRPR1tGlj4+P0hH1LaMTCT+FwhvQkRtnK3110FJ\nBLZzPFUuWEhK8SaR2tZeBipCUt0kmdqMRWNEl5spQbwJDD/uLL+00mOgw7AdzzUO\n5JZnyIJJ/8kUrdq9eInvJ5pCUb4AE18f/PEmG5962sXgfeiWLZL0qM9drqOAcq0W\nnr5am/RzKR2XRdQ9VoAFXII4cBs4yNwfx2VL96Gn8E0yCMfV\n-----END CERTIFICATE-----".getBytes("US-ASCII");
	        // Refuse a certificate that does not match the expected length and digest
	        if (caBin.length != 1727)
	        	return null;
	        // Either mismatch returns null without logging, so callers see the same result as any
	        // other construction failure.
	        String hexDigest = HashUtils.digest(caBin, "md5");
	        if (!hexDigest.equals("e79da00840c3582bfa7c3d1f5f537d3a"))
	        	return null;
	        Certificate ca = cf.generateCertificate(new ByteArrayInputStream(caBin));
	
	        // Create a KeyStore containing our trusted CAs
	        String keyStoreType = KeyStore.getDefaultType();
	        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
	        // A KeyStore must be loaded before entries can be set; loading from a null stream
	        // creates an empty store.
	        keyStore.load(null, null);
	        keyStore.setCertificateEntry("ca", ca);
	
	        // Create a TrustManager that trusts the CAs in our KeyStore
	        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
	        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
	        // Only the embedded root is trusted; the platform's default CAs are not added, so a
	        // server must chain to this certificate to be accepted.
	        tmf.init(keyStore);
	
	        // Create an SSLContext that uses our TrustManager
	        SSLContext context = SSLContext.getInstance("TLS");
	        // No key managers are passed, so no client certificate is offered; the null random
	        // source selects the default one.
	        context.init(null, tmf.getTrustManagers(), null);
	        
	        return context.getSocketFactory();
    	} catch (CertificateException e) {
    		// Every failure is logged and turned into a null return, so callers must handle null.
    		Logger.debug("Exception create SSLSocketFactory: " + e.getMessage());
    		return null;
		} catch (IOException e) {
    		Logger.debug("Exception create SSLSocketFactory: " + e.getMessage());
    		return null;
		} catch (NoSuchAlgorithmException e) {
    		Logger.debug("Exception create SSLSocketFactory: " + e.getMessage());
    		return null;
		} catch (KeyStoreException e) {
    		Logger.debug("Exception create SSLSocketFactory: " + e.getMessage());
    		return null;
		} catch (KeyManagementException e) {
    		Logger.debug("Exception create SSLSocketFactory: " + e.getMessage());
    		return null;
		}
    }
}
