package com.me.itom.ndm.conf.server;

import com.adventnet.persistence.DataObject;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The processor a template names when its device type needs no hooks of its own. Its only work is
 * populatePropsFromCache, for pre-loaddata in cache mode; the other hooks give the neutral answer.
 */
public class DefaultConfDCProcessor implements ConfDCProcessor {

    @Override
    public void populateDefaultValues() {
    }

    @Override
    public Map<String, String> getDefaultValues() {
        return new HashMap<>();
    }

    @Override
    public List<String> getMoObjDefaultPropsKey(String deviceType, List<String> availableProps) {
        return availableProps;
    }

    @Override
    public void preProcessData(List<HashMap<String, String>> data, boolean isReProv) {
    }

    @Override
    public List<String> getMoObjMandatePropsKey(String deviceType) {
        return new ArrayList<>();
    }

    /**
     * Puts, for each position i, the cached device's value of keyFromCache[i] (the DeviceCache
     * getter of that name, so displayName reads getDisplayName()) under keysInProp[i]. An unknown
     * agent or key puts nothing for it.
     */
    @Override
    public Properties populatePropsFromCache(String agent, List<String> keyFromCache, List<String> keysInProp) {
        Properties props = new Properties();
        DeviceCache cache = DeviceCacheHandler.getInstance().getDevice(agent);
        for (int i = 0; cache != null && i < keyFromCache.size() && i < keysInProp.size(); i++) {
            String key = keyFromCache.get(i);
            try {
                Object value = DeviceCache.class.getMethod("get" + Character.toUpperCase(key.charAt(0)) + key.substring(1)).invoke(cache);
                if (value != null) {
                    props.put(keysInProp.get(i), String.valueOf(value));
                }
            } catch (Exception e) {
                // Not a key of the device cache: nothing is put for it.
            }
        }
        return props;
    }

    @Override
    public boolean processRowData(HashMap<String, String> data, boolean isReProv) {
        return true;
    }

    @Override
    public boolean processRowData(HashMap<String, String> data, boolean isReProv, DataObject dataObject) {
        return true;
    }

    @Override
    public String getReportingServerForMO(Long subResourceId, String name, String resId) {
        return null;
    }

    @Override
    public void postProcessData(List<HashMap<String, String>> data, Properties moProps, Properties defaultProps, boolean includePreCaputreSOC) {
    }

    @Override
    public String generateMoName(String monitorName) {
        return monitorName;
    }

    @Override
    public void postProcessData(List<HashMap<String, String>> data, Properties moProps, Properties defaultProps, boolean includePreCaputreSOC, Map<String, Map<String, Set<String>>> trapCredentialMap, DataObject dataObject) {
    }
}
