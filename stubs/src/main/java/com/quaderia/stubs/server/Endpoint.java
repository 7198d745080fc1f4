// Part of the stand-in promotion server (test and example tooling, not shipped with the SDK).
// One API endpoint, registered on StandInServer under the last segment of its path.
package com.quaderia.stubs.server;

import java.io.IOException;

public interface Endpoint {

    /** Answers a request whose credentials the server has already checked. */
    Response handle(Request request) throws IOException;
}
