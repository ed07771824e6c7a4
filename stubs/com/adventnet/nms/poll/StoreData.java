package com.adventnet.nms.poll;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's store: each collected value is appended to an in-memory list.
 */
public class StoreData {
    public static final List<CollectedInfo> STORED = new CopyOnWriteArrayList<>();

    public StoreData(CollectedInfo collectedInfo) {
        STORED.add(collectedInfo);
    }
}
