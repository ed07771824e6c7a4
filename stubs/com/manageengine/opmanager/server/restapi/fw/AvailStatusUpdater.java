package com.manageengine.opmanager.server.restapi.fw;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.PolledData;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's availability updater: keeps each object's last "result" by its name.
 */
public class AvailStatusUpdater {
    public static final Map<String, String> STATUS = new ConcurrentHashMap<>();

    public void processData(Properties responseProps, PolledData pd, OpManagerObject managedObject) {
        STATUS.put(managedObject.getName(), responseProps.getProperty("result"));
    }
}
