// Stand-in for the AIR runtime's FREWrongThreadException (com.adobe.fre), written for this project
// from its callers. Not the real runtime. The stand-in runtime has no thread rule, so nothing
// throws it; it is declared because the SDK's callers catch it.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {

    public FREWrongThreadException() {
    }

    public FREWrongThreadException(String message) {
        super(message);
    }
}
