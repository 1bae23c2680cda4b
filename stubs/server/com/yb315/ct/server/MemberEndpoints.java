package com.yb315.ct.server;

/** Server replacement: endpoints of one group of jobs. */
final class MemberEndpoints {

    private MemberEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
