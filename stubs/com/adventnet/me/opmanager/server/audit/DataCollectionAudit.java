package com.adventnet.me.opmanager.server.audit;

import com.adventnet.nms.poll.PolledData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's audit of failed data collection: entries kept in memory.
 */
public class DataCollectionAudit {
    public record Entry(String pollName, String agent, String message) {
    }

    private static final DataCollectionAudit dataCollectionAudit = new DataCollectionAudit();

    private final List<Entry> entries = new CopyOnWriteArrayList<>();

    public static DataCollectionAudit getInstance() {
        return dataCollectionAudit;
    }

    public void logFailure(PolledData pd, String message, boolean isFailure) {
        entries.add(new Entry(pd.getName(), pd.getAgent(), message));
    }

    public List<Entry> getEntries() {
        return entries;
    }
}
