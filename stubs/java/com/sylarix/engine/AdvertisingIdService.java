// Stand-in for the device's advertising-id service: answers one random id for the life of the process.
package com.sylarix.engine;

import java.util.UUID;

class AdvertisingIdService {
    private static final String id = UUID.randomUUID().toString();

    static String getId() {
        return id;
    }
}
