package com.yb315.ct.server;

/** Server replacement: endpoints of one group of jobs. */
final class StatisticEndpoints {

    private StatisticEndpoints() {
    }

    static void register(ApiServer s) {
    }
}
