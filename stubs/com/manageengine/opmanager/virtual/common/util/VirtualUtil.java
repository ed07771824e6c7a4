package com.manageengine.opmanager.virtual.common.util;

/**
 * Stand-in for the host's virtual device helper: a virtual type is served by the template of the
 * same name.
 */
public class VirtualUtil {
    public static String getEUMDeviceTypeForVirtualType(String virtualType) {
        return virtualType;
    }
}
