// A stand-in for one behaviour of Android's HTTP stack that the JVM lacks, for Robolectric runs
// (tests and the example): not shipped with the SDK.
package com.quaderia.stubs.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Makes the JVM's http connections behave like Android's on two points the SDK relies on: the
 * report requests (promo_present, promo_click) call setDoInput(false) and then read the response
 * code, which Android allows and the JVM refuses without sending anything; and the header map of
 * a reply ignores the case of header names (the SDK looks up "Content-Encoding"), where the JVM's
 * keeps the server's casing. Installed once per JVM (the factory can be set only once); every
 * other call goes to the JVM's own connection.
 */
public final class AndroidHttp {

    private static boolean installed;

    private AndroidHttp() {
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            // A URL made before the factory is set keeps the JVM's own handler, and URLs made
            // against it as context inherit that handler.
            final URL jvmHttp = new URL("http://127.0.0.1/");
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if (!"http".equals(protocol)) {
                        return null;
                    }
                    return new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            return new Connection(url, (HttpURLConnection) new URL(jvmHttp, url.toExternalForm()).openConnection());
                        }
                    };
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (Error alreadySet) {
            // Someone else's factory is in place; leave it.
        }
    }

    /** The JVM's connection, except that input stays enabled. */
    private static final class Connection extends HttpURLConnection {
        private final HttpURLConnection jvm;

        Connection(URL url, HttpURLConnection jvm) {
            super(url);
            this.jvm = jvm;
        }

        @Override public void setDoInput(boolean doInput) { }
        @Override public boolean getDoInput() { return jvm.getDoInput(); }
        @Override public void connect() throws IOException { jvm.connect(); }
        @Override public void disconnect() { jvm.disconnect(); }
        @Override public boolean usingProxy() { return jvm.usingProxy(); }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { jvm.setRequestMethod(method); }
        @Override public String getRequestMethod() { return jvm.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { jvm.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { jvm.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return jvm.getRequestProperty(key); }
        @Override public Map<String, List<String>> getRequestProperties() { return jvm.getRequestProperties(); }
        @Override public void setDoOutput(boolean doOutput) { jvm.setDoOutput(doOutput); }
        @Override public boolean getDoOutput() { return jvm.getDoOutput(); }
        @Override public void setUseCaches(boolean useCaches) { jvm.setUseCaches(useCaches); }
        @Override public void setConnectTimeout(int timeout) { jvm.setConnectTimeout(timeout); }
        @Override public int getConnectTimeout() { return jvm.getConnectTimeout(); }
        @Override public void setReadTimeout(int timeout) { jvm.setReadTimeout(timeout); }
        @Override public int getReadTimeout() { return jvm.getReadTimeout(); }
        @Override public void setInstanceFollowRedirects(boolean follow) { jvm.setInstanceFollowRedirects(follow); }
        @Override public void setChunkedStreamingMode(int chunkLength) { jvm.setChunkedStreamingMode(chunkLength); }
        @Override public void setFixedLengthStreamingMode(int contentLength) { jvm.setFixedLengthStreamingMode(contentLength); }
        @Override public void setFixedLengthStreamingMode(long contentLength) { jvm.setFixedLengthStreamingMode(contentLength); }
        @Override public OutputStream getOutputStream() throws IOException { return jvm.getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return jvm.getInputStream(); }
        @Override public InputStream getErrorStream() { return jvm.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return jvm.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return jvm.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return jvm.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return jvm.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return jvm.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() {
            Map<String, List<String>> fields = new TreeMap<>(Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            fields.putAll(jvm.getHeaderFields());
            return Collections.unmodifiableMap(fields);
        }
        @Override public int getContentLength() { return jvm.getContentLength(); }
        @Override public long getContentLengthLong() { return jvm.getContentLengthLong(); }
        @Override public String getContentType() { return jvm.getContentType(); }
        @Override public String getContentEncoding() { return jvm.getContentEncoding(); }
    }
}
