package com.adventnet.nms.poll;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's poll table: each poll under its id.
 */
public class PollAPI {
    private final Map<Long, PolledData> polls = new ConcurrentHashMap<>();

    public void addPoll(PolledData pd) {
        polls.put(pd.getId(), pd);
    }

    public void modifyPoll(PolledData pd, boolean notify) {
        polls.put(pd.getId(), pd);
    }

    public Map<Long, PolledData> getPolls() {
        return polls;
    }
}
