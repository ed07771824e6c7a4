package com.adventnet.nms.topodb;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.me.opmanager.server.cache.DeviceCacheHandler;

/**
 * Stand-in for the host's topology: the managed object of each device in the device cache.
 */
public class TopoAPI {
    public OpManagerObject getByName(String name) {
        return DeviceCacheHandler.getInstance().getDevice(name) == null ? null : new OpManagerObject(name);
    }
}
