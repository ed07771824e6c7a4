package com.adventnet.me.opmanager.server.api;

import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.net.InetAddress;

/**
 * Stand-in for the host's API helper: every device in the device cache is polled by this machine.
 */
public class APIUtil {
    private static final APIUtil apiUtil = new APIUtil();

    public static APIUtil getInstance() {
        return apiUtil;
    }

    public String getPollUsing(String device) {
        if (DeviceCacheHandler.getInstance().getDevice(device) == null) {
            return null;
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
