package com.yb315.ct.server;

/** Server replacement: endpoints of one group of jobs. */
final class PayEndpoints {

    private PayEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
