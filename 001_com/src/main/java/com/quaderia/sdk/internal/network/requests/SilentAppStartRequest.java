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
 * Requests an IDID from the server, sending the ANDID, the IDFA and the
 * rooted state of the device.
 */
public final class SilentAppStartRequest extends NetworkRequest {

	private String url;

	private String andid;

	private final String idfa;

	private final boolean useIdfa;

	private boolean rooted;

	/**
	 * Passes -2L and no dependency set to the base. Like AppStartTask, the target is built from ApiConfig.
	 */
	public SilentAppStartRequest(String idfa, boolean useIdfa, String andid, boolean rooted) {
		super(-2L, null);
		this.andid = andid;
		this.idfa = idfa;
		this.useIdfa = useIdfa;
		this.rooted = rooted;
		this.url = ApiConfig.getInstance().coreUrl + "/app_start";
	}

	/**
	 * Returns the IDID only from a 200 response that has "idid". Any other status, or a 200
	 * without "idid", returns null. JSON and HttpResponseException failures become NetworkRequestException(3); I/O
	 * failures become NetworkRequestException(-2).
	 */
	private String requestIdid() throws NetworkRequestException {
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
			String idid;
			if ((idid = AppCredentials.getInstance()
					.getInstallId()) != null) {
				con.setRequestProperty("X-Quaderia-Idid", idid);
				jsonObj.put("idid", idid);
			}

			if (andid != null) {
				jsonObj.put("andid", andid);
			}

			// Always "Silent" here. AppStartTask sends the caller's session instead, and only when it
			// is non-null.
			con.setRequestProperty("X-Quaderia-Session", "Silent");

			// useIdfa is sent only together with an idfa. With a null idfa, neither key appears.
			if (idfa != null) {
				jsonObj.put("idfa", idfa);
				jsonObj.put("useIdfa", useIdfa);
			}

			jsonObj.put("rooted", rooted);
			
			final String entity = jsonObj.toString();
			// Keep this and the header calls before connect(). HttpURLConnection rejects request
			// properties set after connecting.
			HttpRequestHelper.signRequest(con, entity);

			con.connect();

			writer = new BufferedWriter(new OutputStreamWriter(
					con.getOutputStream(), "UTF-8"));
			writer.write(entity);
			// Closing flushes the body before the response is read. The later close in finally
			// then has nothing left to write.
			writer.close();

			// Request's response
			final HttpResponse response = HttpRequestHelper.readResponse(con);
			final String text = response.body;

			switch (response.statusCode) {
			case HttpURLConnection.HTTP_OK: {
					JSONObject jResponse = new JSONObject(text);

					// Pass the returned signature on
					if (jResponse.has("signature")) {
						final String signature = jResponse.getString("signature");
						XplodeCore.startApplicationScan(signature, true);
					}

					// Return the attributed IDID
					if (jResponse.has("idid")) {
						// Runs only on the path that returns an IDID.
						succeed();
						return jResponse.getString("idid");
					}
				}
			}

		} catch (JSONException e) {
			throw new NetworkRequestException(3);

		} catch (final HttpResponseException e) {
			if (e.response != null) {
				Logger.debug(e.response.body);
			}
			throw new NetworkRequestException(3);

		} catch (final IOException e) {
			Logger
					.debug("Could not contact Quaderia server: "
							+ e.getMessage());
			throw new NetworkRequestException(-2);

		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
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
		return 500;
	}

	@Override
	public final Object performRequest() throws NetworkRequestException {
		return requestIdid();
	}
}
