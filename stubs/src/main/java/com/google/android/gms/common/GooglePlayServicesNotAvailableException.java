// Stand-in for Google Play services' GooglePlayServicesNotAvailableException, written for this
// project from its callers. Not the real library.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    /** A {@link ConnectionResult} status code telling why the services can't be used. */
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Play services not available: " + GooglePlayServicesUtil.getErrorString(errorCode));
        this.errorCode = errorCode;
    }
}
