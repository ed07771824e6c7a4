package com.manageengine.opmanager.server.restapi.fw;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's credential store: per device, credentialId, url, username and password.
 */
public class RestAPIV2Util {
    private static final Map<String, Properties> credentials = new ConcurrentHashMap<>();

    public static void setCredentialsForDevice(String deviceName, Properties credential) {
        credentials.put(deviceName, credential);
    }

    public static Properties getCredentialsForDevice(String deviceName) {
        Properties credential = credentials.get(deviceName);
        return credential == null ? null : (Properties) credential.clone();
    }
}
