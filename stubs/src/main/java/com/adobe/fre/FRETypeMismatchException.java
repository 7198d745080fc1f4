// Stand-in for the AIR runtime's FRETypeMismatchException (com.adobe.fre), written for this
// project from its callers. Not the real runtime. Thrown when an FREObject is read as a type it
// doesn't hold.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {

    public FRETypeMismatchException(String message) {
        super(message);
    }
}
