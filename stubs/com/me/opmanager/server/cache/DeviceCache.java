package com.me.opmanager.server.cache;

/**
 * Stand-in for the host's cached device.
 */
public class DeviceCache {
    private final String name;
    private final long moID;
    private final String deviceType;
    private final String virtualType;
    private final String displayName;

    public DeviceCache(String name, long moID, String deviceType, String virtualType, String displayName) {
        this.name = name;
        this.moID = moID;
        this.deviceType = deviceType;
        this.virtualType = virtualType;
        this.displayName = displayName;
    }

    public String getName() { return name; }
    public long getMoID() { return moID; }
    public String getDeviceType() { return deviceType; }
    public String getVirtualType() { return virtualType; }
    public String getDisplayName() { return displayName; }
}
