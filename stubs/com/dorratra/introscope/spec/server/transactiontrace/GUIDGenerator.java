// Stand-in for the host's unique key generator: keys are hexadecimal strings.
package com.dorratra.introscope.spec.server.transactiontrace;

import java.util.UUID;

public final class GUIDGenerator {

    private static final GUIDGenerator gInstance = new GUIDGenerator();

    private GUIDGenerator() {
    }

    public static GUIDGenerator getInstance() {
        return gInstance;
    }

    public String generateKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
