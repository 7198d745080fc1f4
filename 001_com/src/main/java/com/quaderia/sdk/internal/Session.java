/*
 * Holds one session's ID, whether it was newly generated, its advertising data and its last-use
 * time, all read and updated by SessionManager.
 */
package com.quaderia.sdk.internal;

public final class Session
{
	public Session(String sessionId, boolean isNew)
	{
		this.sessionId = sessionId;
		this.isNew = isNew;
		// Starts the idle clock at creation, which SessionManager compares with its eviction
		// window.
		this.lastUsedMillis = System.currentTimeMillis();
	}

	public final void setAdvertisingInfo(String advertisingId,
							                              boolean limitTracking)
	{
		this.advertisingId = advertisingId;
		this.limitTracking = limitTracking;
	}

	String advertisingId;

	boolean limitTracking;

	long lastUsedMillis;

	boolean isNew;

	public String sessionId;
}
