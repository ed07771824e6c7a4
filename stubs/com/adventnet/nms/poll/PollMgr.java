package com.adventnet.nms.poll;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the host's poll manager: hands out poll ids.
 */
public class PollMgr {
    private static final AtomicLong lastPollId = new AtomicLong();

    public static long getNextPollId() {
        return lastPollId.incrementAndGet();
    }
}
