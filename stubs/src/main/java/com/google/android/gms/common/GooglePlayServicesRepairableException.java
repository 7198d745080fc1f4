// Stand-in for Google Play services' GooglePlayServicesRepairableException, written for this
// project from its callers. Not the real library. Callers only catch it; it is deliberately not a
// subtype of GooglePlayServicesNotAvailableException, as both are caught one after the other.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
