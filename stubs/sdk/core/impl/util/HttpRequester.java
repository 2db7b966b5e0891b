// Stand-in for the vendor's licence server, which can't be reached: every request is refused.
package sdk.core.impl.util;

import java.io.IOException;

public class HttpRequester {

    /**
     * Asks the server for the key file of appId; always refused.
     */
    public static String request(String appId) throws IOException {
        throw new IOException("licence server refused the request for appId " + appId);
    }
}
