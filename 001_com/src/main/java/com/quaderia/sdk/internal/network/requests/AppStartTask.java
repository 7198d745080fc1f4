/*
 * Sends the app-start POST and turns the reply into an install id. performRequest runs
 * requestStart. It builds a JSON body from the stored device fields and from the install id that
 * AppCredentials holds, then signs it, writes it and reads the response. A 200 reply may start an
 * application scan with the returned signature, may overwrite cacheFlush and cacheHash, and may
 * yield the "idid" string. Both cache fields are public, so a caller can read the server's cache
 * state from the task once it has run.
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

/**
 * Signals an application start to the server and reads back the signature,
 * the cache state and the IDID.
 */
public final class AppStartTask extends NetworkRequest {

	/**
	 * Built once in the constructor from ApiConfig's core URL, so a later change to ApiConfig does
	 * not reach a task that already exists.
	 */
	private String url;

	private String andid;

	private final String idfa;

	private final boolean useIdfa;

	private boolean rooted;

	/**
	 * Sent to the server when non-null. It is then replaced by the server's cacheHash if a 200
	 * reply carries one.
	 */
	public String cacheHash;

	/**
	 * Starts false and changes only when a 200 reply has "cacheFlush"; every other outcome leaves
	 * it as it was.
	 */
	public boolean cacheFlush;

	/**
	 * Sent only as a request header, and only when non-null; it never goes into the JSON body.
	 */
	private String session;

	/**
	 * Passes -1L and no dependency set to the base, where the other requests pass -2L.
	 */
	public AppStartTask(String idfa, boolean useIdfa, String andid,
			String session, boolean rooted, String cacheHash) {
		super(-1L, null);
		this.session = session;

		this.andid = andid;
		this.idfa = idfa;
		this.useIdfa = useIdfa;
		this.rooted = rooted;
		this.url = ApiConfig.getInstance().coreUrl + "/app_start";
		this.cacheHash = cacheHash;
		this.cacheFlush = false;
	}

	/**
	 * Returns the IDID, or null when the status is not 200 or the body has no "idid". cacheFlush
	 * and cacheHash may already have been updated by the time null is returned.
	 */
	private String requestStart() throws NetworkRequestException {
		final URL endpoint;
		HttpURLConnection con = null;
		BufferedWriter writer = null;

		try {
			endpoint = new URL(url);

			con = HttpRequestHelper.openRaw(endpoint, System
					.currentTimeMillis());

			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/json");

			JSONObject jsonObj = new JSONObject();

			// Send the IDID already attributed to this device, if any
			final String idid;
			// The stored install id goes into both a header and the body.
			if ((idid = AppCredentials.getInstance()
					.getInstallId()) != null) {
				con.setRequestProperty("X-Quaderia-Idid", idid);
				jsonObj.put("idid", idid);
			}

			if (session != null) {
				con.setRequestProperty("X-Quaderia-Session", session);
			}

			if (andid != null) {
				jsonObj.put("andid", andid);
			}

			// useIdfa is sent only together with a non-null idfa; when idfa is null, neither key
			// appears.
			if (idfa != null) {
				jsonObj.put("idfa", idfa);
				jsonObj.put("useIdfa", useIdfa);
			}

			if (cacheHash != null) {
				jsonObj.put("cacheHash", cacheHash);
			}

			// Unlike the optional keys above, rooted is sent on every request, even when it is
			// false.
			jsonObj.put("rooted", rooted);

			// The body is serialized once, so the string that is signed is the string that is
			// written. Signing comes before connect because request headers can no longer be set
			// once the connection is open.
			final String entity = jsonObj.toString();
			HttpRequestHelper.signRequest(con, entity);

			con.connect();

			writer = new BufferedWriter(new OutputStreamWriter(
					con.getOutputStream(), "UTF-8"));
			writer.write(entity);
			writer.close();

			final HttpResponse response = HttpRequestHelper.readResponse(con);
			final String text = response.body;
			JSONObject jResponse;

			// Only a 200 is parsed. Any other status that reaches this point falls through to the
			// log line and a null result.
			if (response.statusCode == HttpURLConnection.HTTP_OK) {
				jResponse = new JSONObject(text);
				if (jResponse.has("signature")) {
					final String signature = jResponse.getString("signature");
					Logger
							.debug("Starting application scan.");
					// Passes false here, where SilentAppStartRequest passes true.
					XplodeCore.startApplicationScan(signature, false);
				} 

				// Cache state reported by the server
				if (jResponse.has("cacheFlush")) {
					cacheFlush = jResponse.getBoolean("cacheFlush");
				}

				if (jResponse.has("cacheHash")) {
					cacheHash = jResponse.getString("cacheHash");
				}

				// succeed() runs only on this path, so a 200 without "idid" returns null and the
				// request is not marked successful.
				if (jResponse.has("idid")) {
					succeed();
					return jResponse.getString("idid");
				}

			} 

			Logger.debug("Executed StartApp.");

		} catch (JSONException e) {
			throw new NetworkRequestException(3);
		} catch (final HttpResponseException e) {
			// When no response is attached, the status-specific warnings are skipped, but the same
			// exception is still thrown.
			if (e.response != null) {
				switch (e.response.statusCode) {
				case HttpURLConnection.HTTP_BAD_REQUEST: {
						Logger.warn("======= XPLODE ERROR =======");
						Logger.warn("You have used an AppHandle and AppSecret for an iOS app! Please use Android application AppHandle and AppSecret or Xplode WILL NOT work!");
						Logger.debug(e.response.body);
						break;
					}

				case HttpURLConnection.HTTP_UNAUTHORIZED: {
						Logger.warn("======= XPLODE ERROR =======");
						Logger.warn("Your Xplode AppHandle or AppSecret is not valid. Please verify that your AppHandle and AppSecret are correct!");
						Logger.debug(e.response.body);
						break;
					}
				}
			}

			// Every HttpResponseException ends as NetworkRequestException(3), whatever its status.
			throw new NetworkRequestException(3);

		} catch (final IOException e) {
			// Also covers a malformed URL, because MalformedURLException is an IOException.
			Logger.debug(
					"Could not contact Quaderia server: " + e.getMessage());
			throw new NetworkRequestException(-2);

		} finally {
			// On the normal path the writer is already closed. This close handles an exception
			// thrown between opening and closing it, and any IOException it raises is dropped.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignore) {
				}
			}

			if (con != null) {
				con.disconnect();
			}
		}

		return null;
	}

	@Override
	public final int getPriority() {
		// Matches the media, present and silent-start requests; the batch upload returns 1500.
		return 500;
	}

	@Override
	public final Object performRequest() throws NetworkRequestException {
		return requestStart();
	}
}
