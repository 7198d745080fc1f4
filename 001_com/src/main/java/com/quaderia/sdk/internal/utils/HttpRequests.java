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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Various utility static methods to handle HTTP requests 
 *
 */
public final class HttpRequests {
	
	/**
	 * Opens a new HttpURLConnection after adding all required headers 
	 * @param url the URL to connect to
	 * @param nonce used in the request, if the parameter is null it will
	 * 		  use the current time to generate the nonce 
	 * @return the opened connection
	 * @throws IOException if there is no current session
	 */
	public static HttpURLConnection open(URL url, Long nonce) throws IOException {
	    XplodeCore.getInstance();
	    final Session current = XplodeCore.getSessionManager().getSession();
	    // Without a current session no connection is opened by this overload.
	    if (current == null)
	        throw new IOException("Server did not respond to start request.");
	    return open(url, nonce, current);
	}
	
	public static HttpURLConnection open(URL url, Long nonce, Session current) throws IOException {
	    if (current == null)
	        throw new IOException("Missing current session.");
	    // The identity and session headers are added after the defaults, so signRequest has to run
	    // after this returns for them to be part of the signature.
	    final HttpURLConnection connection = openRaw(url, nonce);
	    connection.addRequestProperty("X-Quaderia-Idid", AppCredentials.getInstance().getInstallId());
	    connection.addRequestProperty("X-Quaderia-Session", current.sessionId);
	    return connection;
	}
	
	/** Set of currently known base headers to add to the requests */
	private static Map defaultHeaders = null;
	/**
	 * Built once and cached for the life of the process; later changes to app settings, locale or
	 * time zone are not reflected in these headers.
	 */
	private static synchronized Map defaultHeaders() {
		
		if (defaultHeaders == null) {
			defaultHeaders = new HashMap();
			
			String app = null;
            try {
                app = URLEncoder.encode(AppCredentials.getInstance().handle, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this placeholder is not expected to
                // appear.
                app = "BROKEN_DEVICE";
            }
			
			// Example: app "My App", version code 12 and API 19 give "My+App/12
			// QuaderiaSDK/2612 Android/19 (gzip)".
			defaultHeaders.put("User-Agent",
					String.format(Locale.US, "%s/%d QuaderiaSDK/%d Android/%d (gzip)",
							app,
							AppCredentials.getInstance().versionCode,
							2612,
							Build.VERSION.SDK_INT
							));
			
			defaultHeaders.put("X-Quaderia-App", AppCredentials.getInstance().handle);
			defaultHeaders.put("X-Quaderia-Secret", AppCredentials.getInstance().secret);
			// Kept equal to the build number inside the User-Agent above.
			defaultHeaders.put("X-Quaderia-Build", "2612");
			
			// Build the device description once and cache it
			DeviceHelper deviceHelper = DeviceHelper.getInstance();
			Context context = AppCredentials.getInstance().context;
			String framework = AppCredentials.getInstance().framework;
			String device;
			// The description is stored on the shared DeviceHelper instance, so it is built at most
			// once and reused afterwards.
			if (deviceHelper.deviceInfo != null) {
				device = deviceHelper.deviceInfo;
			} else {
				StringBuilder builder = new StringBuilder(400);
				builder.append("platform=android; ");
				
				// Screen size class from the screen layout size bits
				String screenClass = "unknown";
				// The low four bits hold the size class: 1 small up to 4 xlarge, 0 undefined; any
				// other value is reported as "unknown-N".
				int sizeClass = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				if (sizeClass == Configuration.SCREENLAYOUT_SIZE_SMALL)
					screenClass = "small";
				else if (sizeClass == Configuration.SCREENLAYOUT_SIZE_NORMAL)
					screenClass = "normal";
				else if (sizeClass == Configuration.SCREENLAYOUT_SIZE_LARGE)
					screenClass = "large";
				else if (sizeClass == Configuration.SCREENLAYOUT_SIZE_XLARGE)
					screenClass = "xlarge";
				else if (sizeClass != Configuration.SCREENLAYOUT_SIZE_UNDEFINED)
					screenClass = "unknown-" + sizeClass;
				builder.append(String.format("class=%s;", screenClass));
				builder.append(String.format("api=%d/%s; ", Build.VERSION.SDK_INT, Build.VERSION.RELEASE));
				builder.append(String.format("vendor=%s; ",
						Build.MANUFACTURER == null ? "unknown" : Build.MANUFACTURER.toLowerCase(Locale.US)));
				builder.append(String.format("model=%s/%s; ", Build.DEVICE == null ? "unknown" : Build.DEVICE,
						Build.MODEL == null ? "unknown" : Build.MODEL));
				
				// Screen dimensions, smaller side first
				float density = context.getResources().getDisplayMetrics().density;
				DeviceHelper.ScreenSize screenSize = DeviceHelper.getScreenSize(context);
				// Ordering the sides makes the value independent of orientation, e.g. 1920x1080
				// and 1080x1920 both become 1080x1920.
				if (screenSize.width > screenSize.height) {
					int swap = screenSize.height;
					screenSize.height = screenSize.width;
					screenSize.width = swap;
				}
				builder.append(String.format("screen=%s/%dx%d; ", DeviceHelper.densityFormat.format(density),
						screenSize.width, screenSize.height));
				builder.append(String.format("framework=%s", framework));
				deviceHelper.deviceInfo = builder.toString();
				device = deviceHelper.deviceInfo;
			}
			defaultHeaders.put("X-Quaderia-Device", device);
			
			defaultHeaders.put("X-Quaderia-Android", "stores=Google;");
			
			// Add device timezone and locale
			defaultHeaders.put("X-Quaderia-Timezone", TimezoneFormatter.offsetString());
			// LOCALE is read once when the class loads, e.g. en_US gives "en_US/en".
			defaultHeaders.put("X-Quaderia-Locale", LOCALE.toString() + "/" + LOCALE.getLanguage());
			if (overrideCountry)
				defaultHeaders.put("X-Quaderia-Override-Country", "us");
		}
		
		return defaultHeaders;
	}
	
	/**
	 * Device locale reported in the headers
	 */
	private static Locale LOCALE = Locale.getDefault();
	private static boolean overrideCountry = false;
    
    private static HttpConnectionFactory connectionFactory = HttpConnectionFactory.getInstance();
    
    /**
     * Opens a new HttpURLConnection after adding all required headers.
     * This method doesn't add the IDID header as it assumes there is no
     * identification stored in the app yet.
     * @param url the URL to connect to
     * @param nonce X-Quaderia-Nonce to be used, current timestamp in millis if null is specified
     * @return the opened connection
     * @throws IOException if the connection could not be opened
     */
	@TargetApi(Build.VERSION_CODES.DONUT)
    public static HttpURLConnection openRaw(URL url, Long nonce) throws IOException {
        
		// Attempt to open an HTTP connection
        HttpURLConnection connection = connectionFactory.openConnection(url);
		
		// Add Accept-Encoding and Accept headers
		connection.addRequestProperty("Accept-Encoding", "gzip");
		connection.addRequestProperty("Accept", "application/json;version=4");
		
		// Add X-Quaderia-Nonce, using current unix timestamp in milisseconds which is 13 positions long
		// or use the nonce provided
		connection.addRequestProperty("X-Quaderia-Nonce", String.valueOf((nonce != null) ? nonce : System.currentTimeMillis()));
		
		// Add all default global headers
		Iterator it = defaultHeaders().entrySet().iterator();
		// Entries are added rather than set, so a header a caller already set appears twice.
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			connection.addRequestProperty((String)entry.getKey(), (String)entry.getValue());
		}
		
		// Add X-Quaderia-Time
		if (nonce != null)
			connection.addRequestProperty("X-Quaderia-Time", String.valueOf(nonce));
		
        return connection;
    }

	
	/**
	 * Reads the contents of a given HttpURLConnection and
	 * returns the response via a HttpResponse object 
	 * @param connection HttpURLConnection whose response is read
	 * @return the HttpResponse read
	 * @throws HttpResponseException carrying the partial response if the request failed
	 */
    public static HttpResponse readResponse(HttpURLConnection connection) throws HttpResponseException {
		
        try {
            int status = connection.getResponseCode();
		    Map headers = connection.getHeaderFields();
		    // HttpURLConnection throws from getInputStream for error statuses, so a 4xx or 5xx
		    // body is read in the catch block from the error stream.
		    String body = readBody(connection.getInputStream(), isGzipEncoded(connection));
		    
		    // Create the HttpResponse object with all the information
		    return new HttpResponse(status, headers, body);
        } 
        catch (IOException e) {
		    // These stay 0 and "" when no response can be read at all, e.g. the server was never
		    // reached.
		    int status = 0;
		    String body = "";
		    try {
		    	// Log marker
		    	Logger.debug("Error code while retrieving URL " + connection.getResponseCode());
		    	
		    	// Parse error
		    	body = readBody(connection.getErrorStream(), isGzipEncoded(connection));
				status = connection.getResponseCode();
				
				// Log an invalid IDID signaled by the server
                if (status == 400 && body != null)
                    try {
                        // Only a 400 whose JSON body carries code 99 is logged; a body that is not
                        // JSON is ignored.
                        JSONObject result = new JSONObject(body);
                        final int code = result.optInt("code");
                        if(code == 99) {
                            Logger.debug("Invalid IDID signaled, clearing settings!");
                        }
                    }
                    catch(final JSONException ignored) {}
		    } catch (IOException ignored) {}
		    
		    // Create the HttpResponse object with partial information
		    HttpResponse wrapper = new HttpResponse(status, connection.getHeaderFields(), body);
		    
		    // Propagate an exception with the result
			throw new HttpResponseException(wrapper);
        }
	}
	
    /**
     * Values are matched case-insensitively; a missing header or header map means an uncompressed
     * body.
     */
    private static boolean isGzipEncoded(HttpURLConnection connection) {
		final Map headers = connection.getHeaderFields();
		if (headers == null)
			return false;
		if (headers.containsKey("Content-Encoding")) {
			final List<String> encodings = (List<String>) headers.get("Content-Encoding");
			for (final String encoding : encodings) {
				if (encoding.equalsIgnoreCase("gzip"))
					return true;
			}
		}
		return false;
    }
    
    private static String readBody(InputStream input, boolean isGzip) throws IOException {
		
		if (input == null)
			throw new IOException("Missing input stream!");
		
		if (isGzip)
			input = new GZIPInputStream(input);
		BufferedReader rd = new BufferedReader(new InputStreamReader(input, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		// readLine drops line terminators, so a multi-line body comes back as one joined string.
		while ((line = rd.readLine()) != null) {
			sb.append(line);
		}
		// Closing the gzip wrapper also closes the underlying stream.
		input.close();
		return sb.toString();
    }
    
    /** 
     * Adds the signature to the current request, using an empty body
     * @param request the HttpURLConnection to sign
	 */
	public static void signRequest(HttpURLConnection request) {
		
		// The x-quaderia signature is composed by the following components
		// 1. HTTP-METHOD			EG: POST
		// 2. HTTP-Path
		// 3. Query					EG: "" or "?a=1&b=2"
		// 4. X-Quaderia-App		
		// 5. X-Quaderia-Secret    
		// 6. X-Quaderia-Build		
		// 7. X-Quaderia-Idid		("NEW" if missing)
		// 8. X-Quaderia-Session
		// 9. X-Quaderia-Device	
		// 10. X-Quaderia-Nonce		
		// 11. Body					
		// A signature string is built by concatenating these components in
		// this order, then
		// SIGNATURE = hash('iddic' . X-Quaderia-Idid . 'special' . hash(<string>) . 'tion')
		signRequest(request, "");
	}
		
	/**
	 * Adds the signature to the current request
	 * @param request the HttpURLConnection to sign
	 * @param body the request body
	 */
	public static void signRequest(HttpURLConnection request, String body) {

		// (1) Get the current request method
		String method = request.getRequestMethod();
		
		// (2) Get HTTP-path
		String path = request.getURL().getPath();
		
		// (3) Get the string query
		String query = request.getURL().getQuery();
		// E.g. "a=1&b=2" becomes "?a=1&b=2"; a null or empty query contributes nothing.
		if (query != null && query.length() > 0)
			query = "?" + query;
		else
			query = "";
		
		// (4 to 10)
		String app = request.getRequestProperty("X-Quaderia-App");
		// Request properties cannot be read once the connection is open, so signing must happen
		// before anything is sent.
		String secret = request.getRequestProperty("X-Quaderia-Secret");
		String build = request.getRequestProperty("X-Quaderia-Build");
		// Connections from openRaw carry no identity header, so they are signed with "NEW".
		String idid = request.getRequestProperty("X-Quaderia-Idid");
		if (idid == null)
			idid = "NEW";
		// Any other absent header enters the string as the text "null".
		String session = request.getRequestProperty("X-Quaderia-Session");
		String device = request.getRequestProperty("X-Quaderia-Device");
		String timemillis = request.getRequestProperty("X-Quaderia-Nonce");
		
		// (11) Body available as parameter
		
		// Build the signature from the components
		String stringToSign = method + path + query + app + secret + build + idid + session + device + timemillis + body;
		
		// Add the signature as a header in the request
		request.addRequestProperty("X-Quaderia-Signature", HashUtils.sha256("iddic" + idid + "special" + HashUtils.sha1(stringToSign) + "tion"));

	}

}
