package com.yb315.ct.server;

/** Server replacement: endpoints of one group of jobs. */
final class HomeEndpoints {

    private HomeEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
