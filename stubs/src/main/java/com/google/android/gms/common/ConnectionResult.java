// Stand-in for Google Play services' ConnectionResult, written for this project from its callers.
// Not the real library: it holds only the status codes the SDK reads.
package com.google.android.gms.common;

public class ConnectionResult {

    /** The services are present and usable. */
    public static final int SUCCESS = 0;

    /** Something went wrong inside the services. */
    public static final int INTERNAL_ERROR = 8;

    private ConnectionResult() {
    }
}
