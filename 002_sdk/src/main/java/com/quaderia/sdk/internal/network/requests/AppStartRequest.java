/*
 * Posts this device's identifiers to the core "/app_start" endpoint and returns the install id the
 * server sends back. The constructor fixes the URL and fields. performRequest runs request(),
 * which builds a JSON body, signs it and writes it, then reads the reply. The reply may start an
 * application scan and may update cacheHash and cacheFlush, which callers read afterwards. The
 * method returns null when the reply is not 200 or has no "idid". JSON and HTTP response errors
 * become NetworkRequestException(3), and other I/O errors become NetworkRequestException(-2).
 */
package com.quaderia.sdk.internal.network.requests;

import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.NetworkRequestException;
import com.quaderia.sdk.internal.utils.ApiConfig;
import com.quaderia.sdk.internal.utils.AppCredentials;
import com.quaderia.sdk.internal.utils.HttpRequestHelper;
import com.quaderia.sdk.internal.utils.HttpResponse;
import com.quaderia.sdk.internal.utils.HttpResponseException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppStartRequest extends NetworkRequest {
	private String session;
	private String andid; 
	private final String idfa;
	private final boolean useIdfa;
	private boolean rooted;
	private String url;
	/**
	 * Starts as the hash the caller passed, is sent only when non-null, and is replaced by the
	 * server's "cacheHash" when a 200 reply carries one.
	 */
	public String cacheHash;
	/**
	 * Stays false unless a 200 reply carries "cacheFlush".
	 */
	public boolean cacheFlush;
	
	public AppStartRequest(String idfa, boolean useIdfa, String informedAndroidId, String informedSession, boolean rooted, String informedHash) {
		// Registers this request under id -1L with no dependency set; MultiPromotionRequest lists
		// -1L among its dependencies.
		super(-1L, null);
		this.session = informedSession;
		this.andid = informedAndroidId;
		this.idfa = idfa;
		this.useIdfa = useIdfa;
		this.rooted = rooted;
		this.url = ApiConfig.getInstance().coreUrl + "/app_start";
		this.cacheHash = informedHash;
		this.cacheFlush = false;
	}
	
	@Override
	public final int getPriority() {
		return 500;
	}
	
	private String request() throws NetworkRequestException {
		BufferedWriter writer = null;
		HttpURLConnection connection = null;
		try {
			connection = HttpRequestHelper.openRaw(new URL(url), System.currentTimeMillis());
			connection.setDoOutput(true);                
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            
            JSONObject jsonData = new JSONObject();
            
            // Get the Quaderia IDID.
            String idid = AppCredentials.getInstance().getInstallId();
            if (idid != null) {
                connection.setRequestProperty("X-Quaderia-Idid", idid);
                jsonData.put("idid", idid);
            }
            
            // Send the current active session or nothing if no session currently exists
            if (session != null) {
                connection.setRequestProperty("X-Quaderia-Session", session);
            }
            
            if (andid != null) {
                jsonData.put("andid", andid);
            }
            
            if (idfa != null) {
                jsonData.put("idfa", idfa);
                jsonData.put("useIdfa", useIdfa);
            }
            
            if (cacheHash != null) {
            	jsonData.put("cacheHash", cacheHash);
            }
            
            jsonData.put("rooted", rooted);
            
    		// Get the requested data to be sent.
    		String data = jsonData.toString();
    		
    		// The signature covers the exact body string written below, so jsonData must be
    		// complete before this call. Headers must also be set before connect(), because
    		// HttpURLConnection rejects request properties once connected.
    		HttpRequestHelper.signRequest(connection, data);
            
            connection.connect();
            
            writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            
            writer.write(data);
            writer.close();
            
            HttpResponse response = HttpRequestHelper.readResponse(connection);
            
            // Only a 200 reply is parsed; any other status falls through to the log line and the
            // method returns null.
            if (response.statusCode == HttpURLConnection.HTTP_OK) {
            	JSONObject responseJson = new JSONObject(response.body);
            	
            	if (responseJson.has("signature")) {
            		Logger.debug("Starting application scan.");
            		XplodeCore.startApplicationScan(responseJson.getString("signature"), false);	
            	}
            	
            	if (responseJson.has("cacheFlush")) {
            		cacheFlush = responseJson.getBoolean("cacheFlush");
            	}
            	
            	if (responseJson.has("cacheHash")) {
            		cacheHash = responseJson.getString("cacheHash");
            	}
            	
            	// succeed() is only reached here. A 200 reply without "idid" still returns null
            	// and is not marked as succeeded, although the scan and cache fields above may
            	// already have been applied.
            	if (responseJson.has("idid")) {
            		succeed();
            		return responseJson.getString("idid");
            	}
            } 
            
            Logger.debug("Executed StartApp.");
		} catch (JSONException jsonException) {
            throw new NetworkRequestException(3);
    	} catch (HttpResponseException e) {
    		// 400 and 401 replies log a warning. Every HttpResponseException, with or without a
    		// response, ends in the same exception code 3.
    		if (e.response != null) {
    			if (e.response.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
    				Logger.warn("======= XPLODE ERROR =======");
    				Logger.warn("You have used an AppHandle and AppSecret for an iOS app! Please use Android application AppHandle and AppSecret or Xplode WILL NOT work!");
    				Logger.debug(e.response.body);	
    			} else if (e.response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
    				Logger.warn("======= XPLODE ERROR =======");
    				Logger.warn("Your Xplode AppHandle or AppSecret is not valid. Please verify that your AppHandle and AppSecret are correct!");
    				Logger.debug(e.response.body);
    			}
    		}
    		
    		throw new NetworkRequestException(3);
    	} catch (IOException exception) {
    		Logger.debug("Could not contact Quaderia server: " + exception.getMessage());
    		
    		throw new NetworkRequestException(-2);
    	} finally {
    		 // Closing again here covers paths where an exception was thrown before the close
    		 // above. Close errors are swallowed so they cannot replace the exception already in
    		 // flight.
    		 if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) { }
            }
            
            if (connection != null) {
                connection.disconnect();
            }
		}
		
		return null;
	}
	
	@Override
	public final Object performRequest() throws NetworkRequestException {
		return request();
	}
}
