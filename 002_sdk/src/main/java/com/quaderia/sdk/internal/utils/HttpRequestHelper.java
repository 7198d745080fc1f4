/*
 * Builds HttpURLConnections for the SDK's server calls, adds a fixed set of identifying headers,
 * signs requests and reads responses. open wraps openRaw and then adds the install id and session
 * headers. openRaw attaches a per-request nonce, an optional time header and every entry of a
 * header map that getHeaders builds on first use and reuses for the life of the process.
 * signRequest reads those headers back from the connection, so it must come after they are set.
 * readResponse returns status, headers and a decoded body, gunzipping when the server says so, or
 * wraps the same data in an HttpResponseException on failure.
 */
package com.quaderia.sdk.internal.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.quaderia.sdk.internal.Session;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.utils.http.HttpConnectionFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for opening, signing and reading HTTP requests.
 *
 * @hide
 */
public final class HttpRequestHelper {

    /**
     * Read once when the class loads, so the locale header keeps the default locale of that moment
     * even if it changes later.
     */
    private static Locale locale = Locale.getDefault();
    private static HttpConnectionFactory connector = HttpConnectionFactory.getInstance();
    /**
     * Shared cache of the fixed headers: null until the first getHeaders call fills it, then
     * returned as is on every later call.
     */
    private static Map headers;
    /**
     * Read only while the header map is first built, so its value at that moment decides whether
     * the country override header is ever sent.
     */
    private static boolean overrideCountry;

    public static HttpURLConnection open(URL url, Long timestamp) throws IOException {
        XplodeCore.getInstance();
        Session session = XplodeCore.getSessionManager().getSession();
        // A null session refuses the request before any connection is opened.
        if (session == null) throw new IOException("Server did not respond to start request.");
        return open(url, timestamp, session);
    }

    public static HttpURLConnection open(URL url, Long timestamp, Session session) throws IOException {
        if (session == null) throw new IOException("Missing current session.");

        // openRaw runs first so the shared headers and nonce are in place. The install id and
        // session are added after it, so a later signRequest signs with both.
        HttpURLConnection connection = openRaw(url, timestamp);
        connection.addRequestProperty("X-Quaderia-Idid", AppCredentials.getInstance().getInstallId());
        connection.addRequestProperty("X-Quaderia-Session", session.sessionId);

        return connection;
    }

    /**
     * Synchronized so threads racing on the first request build the map only once. Every later
     * call returns the same instance, so the timezone, locale and device values are those of the
     * first call.
     */
    private static synchronized Map getHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();
            // Kept only if encoding fails. Otherwise it is replaced by the URL-encoded handle; for
            // example, a handle of My Game becomes My+Game.
            String app = "BROKEN_DEVICE";
            try {
                // Doesn't fail, as we submit UTF-8 string which always exists in JRE/Android libs
                app = URLEncoder.encode(AppCredentials.getInstance().handle, "UTF-8");
            } catch (UnsupportedEncodingException e) {}
            // Locale.US keeps the digits ASCII whatever the device locale. For example, handle
            // MyGame with version code 12 on API 33 gives MyGame/12 QuaderiaSDK/2612 Android/33
            // (gzip).
            headers.put("User-Agent", String.format(
                Locale.US,
                "%s/%d QuaderiaSDK/%d Android/%d (gzip)",
                app,
                AppCredentials.getInstance().versionCode,
                2612,
                Build.VERSION.SDK_INT
            ));
            // Unlike the User-Agent, this header carries the raw handle, not the URL-encoded one.
            headers.put("X-Quaderia-App", AppCredentials.getInstance().handle);

            headers.put("X-Quaderia-Secret", AppCredentials.getInstance().secret);
            headers.put("X-Quaderia-Build", "2612");

            // Device description is built once and cached in the device helper
            DeviceHelper deviceHelper = DeviceHelper.getInstance();
            Context context = AppCredentials.getInstance().context;
            String framework = AppCredentials.getInstance().framework;
            // Built only when the device helper holds no value yet; a value already stored there
            // is reused unchanged.
            if (deviceHelper.deviceInfo == null) {
                // Masking keeps only the screen size bits. A masked value outside the four known
                // sizes is reported with its number, so 5 gives unknown-5, while the undefined
                // size gives unknown.
                int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                String screenClass = screenLayout == Configuration.SCREENLAYOUT_SIZE_SMALL ? "small"
                    : screenLayout == Configuration.SCREENLAYOUT_SIZE_NORMAL ? "normal"
                    : screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ? "large"
                    : screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE ? "xlarge"
                    : screenLayout != Configuration.SCREENLAYOUT_SIZE_UNDEFINED ? "unknown-" + screenLayout
                    : "unknown";
                float density = context.getResources().getDisplayMetrics().density;
                DeviceHelper.ScreenSize size = DeviceHelper.getScreenSize(context);
                // Report the screen size in portrait orientation
                if (size.width > size.height) {
                    int width = size.height;
                    size.height = size.width;
                    size.width = width;
                }
                deviceHelper.deviceInfo = new StringBuilder(400)
                    .append("platform=android; ")
                    .append(String.format("class=%s;", screenClass))
                    .append(String.format("api=%d/%s; ", Build.VERSION.SDK_INT, Build.VERSION.RELEASE))
                    .append(String.format("vendor=%s; ",
                        Build.MANUFACTURER == null ? "unknown" : Build.MANUFACTURER.toLowerCase(Locale.US)))
                    .append(String.format("model=%s/%s; ",
                        Build.DEVICE == null ? "unknown" : Build.DEVICE,
                        Build.MODEL == null ? "unknown" : Build.MODEL))
                    .append(String.format("screen=%s/%dx%d; ",
                        DeviceHelper.densityFormat.format(density), size.width, size.height))
                    .append(String.format("framework=%s", framework))
                    .toString();
            }
            headers.put("X-Quaderia-Device", deviceHelper.deviceInfo);

            headers.put("X-Quaderia-Android", "stores=Google;");
            headers.put("X-Quaderia-Timezone", TimezoneFormatter.offsetString());
            // For example, a default locale of en_US gives en_US/en.
            headers.put("X-Quaderia-Locale", locale.toString() + "/" + locale.getLanguage());

            if (overrideCountry) headers.put("X-Quaderia-Override-Country", "us");
        }

        return headers;
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    public static HttpURLConnection openRaw(URL url, Long timestamp) throws IOException {
        // The connection comes from the shared factory and is not yet connected, which is what
        // allows the request properties below to be added.
        HttpURLConnection connection = connector.openConnection(url);
        connection.addRequestProperty("Accept-Encoding", "gzip");
        connection.addRequestProperty("Accept", "application/json;version=4");
        // Uses the caller's timestamp as the nonce when one is given, and the current time in
        // milliseconds otherwise. X-Quaderia-Time is only sent in the first case.
        connection.addRequestProperty("X-Quaderia-Nonce", String.valueOf(
            timestamp != null ? timestamp : System.currentTimeMillis()
        ));
        // Every cached header is added on every request. addRequestProperty adds rather than
        // replaces, so adding one of these names again would send it twice.
        for (Map.Entry header : (Set<Map.Entry>) getHeaders().entrySet()) {
            connection.addRequestProperty((String) header.getKey(), (String) header.getValue());
        }

        // Set only when the caller supplies a timestamp, in which case it equals the nonce.
        if (timestamp != null) {
            connection.addRequestProperty("X-Quaderia-Time", String.valueOf(timestamp));
        }

        return connection;
    }

    /**
     * On success, returns status, headers and body. On any IOException, reads the error stream and
     * throws HttpResponseException instead. If the error stream cannot be read, the status is 0 and the
     * body is "".
     */
    public static HttpResponse readResponse(HttpURLConnection connection) throws HttpResponseException {
        String content = "";
        try {
            // getResponseCode sends the request if it has not been sent yet. getInputStream throws
            // an IOException for error statuses such as 4xx, which leads into the catch branch.
            int responseCode = connection.getResponseCode();
            Map<String, List<String>> headers = connection.getHeaderFields();
            content = readStream(connection.getInputStream(), isGzipEncoded(connection));
            return new HttpResponse(responseCode, headers, content);
        } catch (IOException e) {
            int responseCode = 0;
            try {
                // If this first getResponseCode throws, the inner catch is reached before the
                // status is stored, so the status stays 0.
                Logger.debug("Error code while retrieving URL " + connection.getResponseCode());
                content = readStream(connection.getErrorStream(), isGzipEncoded(connection));
                responseCode = connection.getResponseCode();
                // Only a 400 body is parsed. Malformed JSON is ignored, and optInt yields 0 when
                // the code field is missing.
                if (responseCode == 400 && content != null) {
                    try {
                        JSONObject errorJson = new JSONObject(content);
                        int error = errorJson.optInt("code");
                        if (error == 99) {
                            Logger.debug("Invalid IDID signaled, clearing settings!");
                        }
                    } catch (JSONException ex) {
                    }
                }
            } catch (IOException ex) {
            }

            throw new HttpResponseException(new HttpResponse(
                responseCode, connection.getHeaderFields(), content
            ));
        }
    }

    private static boolean isGzipEncoded(HttpURLConnection connection) {
        boolean isGzip = false;
        Map<String, List<String>> headers = connection.getHeaderFields();
        // A null header map counts as not compressed.
        if (headers == null) {
            return false;
        }

        // Any one value equal to gzip, ignoring case, marks the body as compressed.
        if (headers.containsKey("Content-Encoding")) {
            List<String> encodingValues = headers.get("Content-Encoding");
            for (String value : encodingValues) {
                if (value.equalsIgnoreCase("gzip")) {
                    isGzip = true;
                    break;
                }
            }
        }

        return isGzip;
    }

    private static String readStream(InputStream inputStream, boolean isGzip) throws IOException {
        // A null stream, such as a missing error stream, becomes an IOException, which
        // readResponse catches.
        if (inputStream == null) {
            throw new IOException("Missing input stream!");
        }
        InputStream stream = inputStream;
        if (isGzip) {
            stream = new GZIPInputStream(inputStream);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        // readLine drops line terminators, so a body with lines a and b comes back as ab.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        // Closing the gzip wrapper also closes the connection stream beneath it.
        stream.close();
        return sb.toString();
    }

    public static void signRequest(HttpURLConnection connection) {
        // The empty string means the body contributes nothing to the signed text.
        signRequest(connection, "");
    }
    /**
     * Reads the headers back from the connection, so it must run before the connection opens and
     * after all X-Quaderia headers are set. A missing Idid is signed as "NEW". Other missing
     * headers are concatenated as "null".
     */
    public static void signRequest(HttpURLConnection connection, String body) {
        String method = connection.getRequestMethod();
        String path = connection.getURL().getPath();
        String query = connection.getURL().getQuery();
        // An empty query is treated like none, so only a non-empty query adds the leading question
        // mark.
        if (query != null && query.length() > 0) {
            query = "?" + query;
        } else {
            query = "";
        }

        String app = connection.getRequestProperty("X-Quaderia-App");
        String secret = connection.getRequestProperty("X-Quaderia-Secret");
        String build = connection.getRequestProperty("X-Quaderia-Build");
        String idid = connection.getRequestProperty("X-Quaderia-Idid");
        if (idid == null) {
            idid = "NEW";
        }
        String session = connection.getRequestProperty("X-Quaderia-Session");
        String device = connection.getRequestProperty("X-Quaderia-Device");
        String nonce = connection.getRequestProperty("X-Quaderia-Nonce");

        // Values are joined with no separator. For example, GET on a URL with path /rest/v2/core
        // and query x=1 starts the text with GET/rest/v2/core?x=1, followed by the header values
        // and then the body.
        String beginSign = method + path + query + app + secret + build + idid + session + device + nonce + body;
        // The SHA-1 of the joined text is placed between fixed literals together with the idid,
        // and the SHA-256 of that string is the value sent.
        String signature = "iddic" + idid + "special" + HashUtils.sha1(beginSign) + "tion";
        connection.addRequestProperty("X-Quaderia-Signature", HashUtils.sha256(signature));
    }

}
