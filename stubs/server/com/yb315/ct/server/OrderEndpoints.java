package com.yb315.ct.server;

/** Server replacement: endpoints of one group of jobs. */
final class OrderEndpoints {

    private OrderEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
