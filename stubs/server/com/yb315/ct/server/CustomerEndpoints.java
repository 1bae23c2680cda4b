package com.yb315.ct.server;

/** Server replacement: endpoints of one group of jobs. */
final class CustomerEndpoints {

    private CustomerEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
