// Stand-in for the AIR runtime's FREFunction interface (com.adobe.fre), written for this project
// from its callers. Not the real runtime.
package com.adobe.fre;

public interface FREFunction {

    /** Runs the native function the ActionScript side called; the result may be null. */
    FREObject call(FREContext context, FREObject[] args);
}
