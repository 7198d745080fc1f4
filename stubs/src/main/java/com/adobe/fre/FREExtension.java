// Stand-in for the AIR runtime's FREExtension interface (com.adobe.fre), written for this project
// from its callers. Not the real runtime. The host (a test or the example) plays the runtime:
// it calls initialize(), then createContext(type), and dispose() at the end.
package com.adobe.fre;

public interface FREExtension {

    FREContext createContext(String contextType);

    void dispose();

    void initialize();
}
