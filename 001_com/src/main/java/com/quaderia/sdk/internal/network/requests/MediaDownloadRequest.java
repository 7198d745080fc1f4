/*
 * Fetches a promotion's media URL into the file that MediaCache assigns to that URL, and announces
 * progress on the event bus. performRequest runs download, which needs a live Context from the
 * weak reference. download posts MediaDownloadStartedEvent before it reads the status. It then
 * posts either MediaContentLoadedEvent with the local path or MediaContentLoadFailedEvent. The
 * failure event carries the retry count, key and URL, and its final flag is true for an I/O
 * failure and false for a non-200 status.
 */
package com.quaderia.sdk.internal.network.requests;

import android.content.Context;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.network.NetworkRequest;
import com.quaderia.sdk.internal.network.NetworkRequestException;
import com.quaderia.sdk.internal.promo.MediaCache;

import com.quaderia.sdk.internal.utils.HttpRequestHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

/**
 * Downloads a media file of a promotion into a local file.
 */
public final class MediaDownloadRequest extends NetworkRequest {

	/**
	 * Shared by every instance. It holds the single dependency -1L handed to the base.
	 */
	private static final HashSet DEPENDENCY_IDS = new HashSet();

	/**
	 * Held weakly, so a queued download does not keep the Context from being collected. The same
	 * reference is passed on in each load event.
	 */
	private WeakReference contextRef;

	/**
	 * Not changed here; it is only forwarded inside MediaContentLoadFailedEvent.
	 */
	private int retryCount;

	private String key;

	public String mediaUrl;

	public MediaDownloadRequest(WeakReference ctxRef, int retryCount, String key, String mediaUrl) {
		super(-2L, DEPENDENCY_IDS);
		this.key = key;
		this.mediaUrl = mediaUrl;
		this.retryCount = retryCount;
		this.contextRef = ctxRef;
	}

	static {
		DEPENDENCY_IDS.add(-1L);
	}

	/**
	 * Returns the local path on HTTP 200. Returns null if the context is gone or the status is not
	 * 200; a non-200 status emits MediaContentLoadFailedEvent with false. An IOException emits MediaContentLoadFailedEvent with true and then
	 * throws NetworkRequestException(-2).
	 */
	private String download() throws NetworkRequestException {
		final Context ctx;
		if ((ctx = (Context) contextRef.get()) == null) {
			return null;
		}
		
		// The file is resolved before any network call, so the catch block below can delete it.
		final File cacheFile = MediaCache
				.getMediaFile(ctx, mediaUrl);

		try {
			final HttpURLConnection connection = (HttpURLConnection) new URL(
					mediaUrl).openConnection();
			connection.addRequestProperty("Accept", "*");
			HttpRequestHelper.signRequest(connection);

			EventBus
					.getInstance()
					.post(
							new PromotionEvents.MediaDownloadStartedEvent());

			// getResponseCode sends the request. The started event is posted first, so it fires
			// even when the connection then fails.
			final int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				copyStream(cacheFile, connection.getInputStream());
				String path = cacheFile.getAbsolutePath();

				EventBus
						.getInstance()
						.post(
								new PromotionEvents.MediaContentLoadedEvent(
										contextRef, key, path, mediaUrl));

				return path;

			} else {
				EventBus
						.getInstance()
						.post(
								new PromotionEvents.MediaContentLoadFailedEvent(
										contextRef, retryCount, key,
										mediaUrl, false));
			}

		} catch (final IOException e) {
			// Removes whatever copyStream had written, so a failed download leaves no partial file
			// at the cache path.
			cacheFile.delete();

			Logger
					.debug("Exception when downloading media from "
							+ mediaUrl, e);
			EventBus
					.getInstance()
					.post(
							new PromotionEvents.MediaContentLoadFailedEvent(contextRef,
									retryCount, key, mediaUrl, true));
			throw new NetworkRequestException(-2);
		}

		return null;
	}

	private static void copyStream(final File destination,
			final InputStream inputStream) throws IOException {
		final BufferedInputStream in = new BufferedInputStream(inputStream);
		// Reads in 8 KB chunks. Each pass writes only the len bytes that read returned, so a short
		// final read is copied exactly.
		final byte[] buffer = new byte[8 * 1024];
		int len;
		FileOutputStream out = null;

		try {
			// FileOutputStream truncates an existing file, so a new download replaces an older
			// copy at the same path.
			out = new FileOutputStream(destination);

			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}

		} finally {
			// Both streams are closed even when a read or write throws.
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	public final int getPriority() {
		return 500;
	}

	@Override
	public final Object performRequest() throws NetworkRequestException {
		return download();
	}
}
