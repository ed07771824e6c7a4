package com.me.opmanager.server.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's device cache: each device under its name.
 */
public class DeviceCacheHandler {
    private static final DeviceCacheHandler deviceCacheHandler = new DeviceCacheHandler();

    private final Map<String, DeviceCache> devices = new ConcurrentHashMap<>();

    public static DeviceCacheHandler getInstance() {
        return deviceCacheHandler;
    }

    public void addDevice(DeviceCache device) {
        devices.put(device.getName(), device);
    }

    public DeviceCache getDevice(String name) {
        return name == null ? null : devices.get(name);
    }
}
