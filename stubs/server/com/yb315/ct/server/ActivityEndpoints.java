package com.yb315.ct.server;

/** Server replacement: endpoints of one group of jobs. */
final class ActivityEndpoints {

    private ActivityEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
