package com.quaderia.sdk.internal.Flipendo.Lordeza;

import com.quaderia.sdk.internal.Pack;
import com.quaderia.sdk.internal.utils.Aparecium;
import com.quaderia.sdk.internal.utils.Conjunctivitis;
import com.quaderia.sdk.internal.utils.Imperio;
import com.quaderia.sdk.internal.utils.Sectumsempra;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports app start to a fixed endpoint. Returns the "idid" from a 200 reply, or null if the
 * status is not 200 or the reply has no "idid".
 */
public final class Incendio extends com.quaderia.sdk.internal.Flipendo.Lordeza_2 {
	private String url;
	private String andid;
	private final String idfa;
	private final boolean useIdfa;
	private boolean rooted;

	public Incendio(final String idfa, final boolean useIdfa,
			final String andid, final boolean rooted) {
		// Unlike the other tasks here, this one passes a null id set.
		super(-2L, null);
		this.andid = andid;
		this.idfa = idfa;
		this.rooted = rooted;
		this.useIdfa = useIdfa;
		this.url = "https://api.promoly.example/rest/v2/core/app_start";
	}

	@Override
	public final Object Orchideous() throws com.quaderia.sdk.internal.Flipendo.Orchideous {
		HttpURLConnection urlConnection = null;
		BufferedWriter bw = null;
		try {
			final URL realUrl = new URL(url);
			urlConnection = Aparecium.Orchideous(realUrl, System.currentTimeMillis());

			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");

			urlConnection.setRequestProperty("Content-Type",
					"application/json");
			final JSONObject obj = new JSONObject();

			// A known idid goes both into the X-Quaderia-Idid header and into the body. With
			// none, both are left out.
			final String tempSDKSignature = Sectumsempra.Lordeza().Orchideous();
			if (tempSDKSignature != null) {
				urlConnection.setRequestProperty("X-Quaderia-Idid",
						tempSDKSignature);
				obj.put("idid", tempSDKSignature);
			}

			if (andid != null) {
				obj.put("andid", andid);
			}

			urlConnection.setRequestProperty("X-Quaderia-Session", "Silent");
			
			// useIdfa is sent only together with an idfa, so with a null idfa neither key appears.
			// "rooted" is always sent.
			if (idfa != null) {
				obj.put("idfa", idfa);
				obj.put("useIdfa", useIdfa);
			}
			
			obj.put("rooted", rooted);

			// Serialized once, so the string given to Aparecium and the bytes written are
			// identical.
			final String objString = obj.toString();
			Aparecium.Lordeza(urlConnection, objString);

			urlConnection.connect();

			bw = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
			bw.write(objString);
			bw.close();

			final Imperio response = Aparecium.Lordeza(urlConnection);
			if (response.Lordeza == HttpURLConnection.HTTP_OK) {
				final JSONObject jdid = new JSONObject(response.Orchideous);
				// A "signature" is stored through Pack even when the reply has no "idid". Tergeo()
				// runs only when an idid is returned.
				if (jdid.has("signature")) {
					Pack.Lordeza(jdid.getString("signature"), true);
				}
				if (jdid.has("idid")) {
					Tergeo();
					return jdid.getString("idid");
				}
			}
			return null;
		} catch (JSONException e) {
			throw new com.quaderia.sdk.internal.Flipendo.Orchideous(3);
		} catch (Conjunctivitis se) {
			if (se.Lordeza != null) {
				Lordeza.Lordeza.Lordeza_2.Lordeza(se.Lordeza.Orchideous);
			}
			throw new com.quaderia.sdk.internal.Flipendo.Orchideous(3);
		} catch (IOException e) {
			StringBuilder errorB = new StringBuilder(
					"Could not contact Promoly server: ").append(e
							.getMessage());
			Lordeza.Lordeza.Lordeza_2.Lordeza(errorB.toString());


			throw new com.quaderia.sdk.internal.Flipendo.Orchideous(-2);
		} finally {
			// Covers exceptions thrown before the explicit close. Errors from closing are ignored.
			if (bw != null) {
				try {
					bw.close();
				} catch (final IOException e1) {
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	@Override
	public final int Levicorpus() {
		return 500;
	}

}
