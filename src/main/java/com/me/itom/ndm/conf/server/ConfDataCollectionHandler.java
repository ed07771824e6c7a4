/*
 * Collects data for one parent device from a queue of polled-data entries and stores what comes
 * back. Each entry is matched to its device cache and its device-type template, and then collected
 * through a collector class that the template names. The result is stored either as an
 * availability status or as a monitor value. Callers add entries with addPD while run drains the
 * queue on a pool thread. schedulerStatus lets only one drain loop run at a time and tells the
 * submitter whether the handler must be submitted again.
 */
package com.me.itom.ndm.conf.server;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.manageengine.opmanager.server.restapi.fw.AvailStatusUpdater;
import com.manageengine.opmanager.virtual.common.util.VirtualUtil;
import com.me.itom.ndm.conf.ConfConstants;
import com.me.itom.ndm.conf.ConfDataProcessor;
import com.me.itom.ndm.conf.ConfException;
import com.me.itom.ndm.conf.config.ColumnDefinitionConfig;
import com.me.itom.ndm.conf.config.DeviceTemplateConfig;
import com.me.itom.ndm.conf.config.MonitorConfig;
import com.me.itom.ndm.conf.config.PreLoadDataConfig;
import com.me.itom.ndm.conf.xmlparser.ConfParsingException;
import com.me.itom.ndm.conf.xmlparser.ConfTemplateProvider;
import com.me.itom.ndm.eum.fw.DCStatusCode;
import com.me.itom.ndm.eum.fw.EUMConstants;
import com.me.itom.ndm.eum.protocol.restapi.fw.DefaultRestApiDataCollector;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * Its protocol and credentials are fixed when it is built and are used for every entry it drains,
 * whichever agent that entry names.
 */
public class ConfDataCollectionHandler implements Runnable {
    
    /**
     * Device name used to pick the poll-using machine and passed to the collector as parentObj;
     * its display name is added to credential-failure messages.
     */
    private String                          parentDevice;

    EUMConstants.PROTOCOL                   protocol;

    /**
     * Passed as-is to each collector call under the credentialDetails key.
     */
    private Properties                      credentialDetails;

    /**
     * Unbounded queue shared between adding threads and the single draining loop.
     */
    private LinkedBlockingQueue<PolledData> pdList;

    /**
     * True only while doDataCollection is draining; the provider reads it to decide whether to
     * submit this handler again.
     */
    private AtomicBoolean                   schedulerStatus = new AtomicBoolean(false);

    public ConfDataCollectionHandler(String parentDevice, EUMConstants.PROTOCOL protocol, Properties credentials) {
        this.parentDevice = parentDevice;
        this.protocol = protocol;
        credentialDetails = credentials;
        pdList = new LinkedBlockingQueue<>();
    }

    /**
     * Never blocks, since the queue is unbounded, and starts nothing; the caller must submit the
     * handler for the entry to be drained.
     */
    public void addPD(PolledData pd) {
        pdList.add(pd);
    }

    public boolean getSchedulerStatus() {
        return schedulerStatus.get();
    }

    @Override
    public void run() {
        doDataCollection();
    }

    /**
     * Failures are isolated per entry: an entry with no device cache is logged and dropped, and
     * any exception from processPD is logged before the loop moves to the next entry.
     */
    private void doDataCollection() {
        // A second submission that finds the loop already active returns at once and leaves its
        // PDs to the running loop. Check and set are one step, so two runs never drain together.
        if (!schedulerStatus.compareAndSet(false, true)) {
            return;
        }
        // Only this loop removes from the queue, so take() after this non-empty check returns
        // without blocking.
        while (!pdList.isEmpty()) {
            try {
                PolledData pd = pdList.take();
                DeviceCache cache = DeviceCacheHandler.getInstance().getDevice(pd.getAgent());
                if (cache != null) {
                    processPD(pd, cache);
                } else {
                    ConfConstants.LOGERR.log(Level.SEVERE, "ConfDataCollectionHandler.processPD() :: Device cache not found for device {0} for Monitor {1} so returning", new Object[] { pd.getAgent(), pd.getName() });
                }
            } catch (Exception e) {
                ConfConstants.LOGERR.log(Level.SEVERE, "ConfDataCollectionHandler.doDataCollection() :: Exception while polling. Skipping this PD and proceeding. ", e);
            }
        }
        schedulerStatus.set(false);
        // A PD queued after the last check but before the clear saw the loop busy; drain it now.
        if (!pdList.isEmpty()) {
            // The recursive call retries compareAndSet, so it returns at once if another
            // submission has already started draining.
            doDataCollection();
        }
    }

    /**
     * Results are stored as side effects, so the returned Properties is always empty. It throws
     * ConfException when no poll-using machine is found, when the protocol is not supported, or
     * when collection fails after the failure is audited. An entry whose name is missing from the
     * template is logged and skipped without an audit record.
     */
    private Properties processPD(PolledData pd, DeviceCache cache) throws ConfException, ConfParsingException {
        String pdName = pd.getName();
        ConfConstants.LOGOUT.log(Level.FINE, "ConfDataCollectionHandler.processPD() :: DataCollection invoked for device {0} for PD Name {1} ", new Object[] { cache.getName(), pdName });
        
        String collectMachineName = APIUtil.getInstance().getPollUsing(this.parentDevice);
        if (collectMachineName == null) {
            ConfConstants.LOGERR.log(Level.SEVERE, "ConfDataCollectionHandler.processPD() :: Unable to get the collectMachineName for device {0} for PD Name {1}", new Object[] { cache.getName(), pdName });
            throw new ConfException("Unable to get the collectMachineName for device " + cache.getName() + " for PD Name " + pdName);
        }
        
        String deviceType = cache.getDeviceType();
        // For these entries the template is chosen by the device's virtual type instead of its
        // device type.
        if(pd.getName().contains("Proxmox-")) {
            deviceType = VirtualUtil.getEUMDeviceTypeForVirtualType(cache.getVirtualType());
        }
        DeviceTemplateConfig deviceTemplateConfig = ConfTemplateProvider.getInstance().getTemplateXML(deviceType);
        if (!deviceTemplateConfig.getMonitorConfigMap().containsKey(pdName)) {
            ConfConstants.LOGERR.log(Level.SEVERE, "ConfDataCollectionHandler.processPD() :: PD {0} not found in device template config for device {1}", new Object[] { pdName, cache.getName() });
            return new Properties();
        }
        Properties moProps = new Properties();
        moProps.put("moname", cache.getName());
        moProps.put("moid", cache.getMoID());
        Properties pdProps = new Properties();
        pdProps.put("agent", pd.getAgent());
        pdProps.put("pollid", pd.getId());
        // Request time in milliseconds; pdProps is handed both to the preload builders and to the
        // collector.
        pdProps.put("polledtime", System.currentTimeMillis());
        Properties preLoadDataProps = new Properties();
        MonitorConfig monitorConfig = deviceTemplateConfig.getMonitorConfigMap().get(pdName);
        // Each preload entry is built from the template and pdProps and stored under its own name,
        // so a later entry with the same name replaces an earlier one.
        for (PreLoadDataConfig preLoadDataConfig : monitorConfig.getPreLoadDataList()) {
            preLoadDataProps.put(preLoadDataConfig.getName(), preLoadDataConfig.getProps(deviceTemplateConfig, pdProps));
        }
        if (this.protocol == EUMConstants.PROTOCOL.RESTAPI || this.protocol == EUMConstants.PROTOCOL.SPOLL) {
            try {
                Hashtable config = new Hashtable();
                config.put("dcXML", deviceTemplateConfig.getDataCollectorXML());
                config.put("credentialDetails", this.credentialDetails);
                config.put("parentObj", this.parentDevice);
                config.put("PDProps", pdProps);
                config.put("MOProps", moProps);
                config.put("monitorName", monitorConfig.getMonitorName());
                config.put("preLoadDataProps", preLoadDataProps);
                config.put("deviceType", deviceType);
                config.put("collectMachineName", collectMachineName);
                // A new collector is created for each entry through the no-argument constructor of
                // the class the template names. A class that cannot be loaded or is not a
                // DefaultRestApiDataCollector fails here and is handled by the catch below.
                DefaultRestApiDataCollector restApiDataCollector = (DefaultRestApiDataCollector) Class.forName(deviceTemplateConfig.getDataCollectorClass()).getDeclaredConstructor().newInstance();
                HashMap responseMap = restApiDataCollector.collectData(config);
                // Any status other than the success code, including a missing one, goes to the
                // failure branch.
                if (DCStatusCode.DATA_COLLECTION_SUCCESS.getCode().equals(responseMap.get("status"))) {
                    processAPIResponseForMonitoring(pd, responseMap, deviceTemplateConfig, monitorConfig);
                } else {
                    String errorMessage = "Problem in collecting data from this entity";
                    // Only credential and session failures get their own message; for example, a
                    // credential failure with a cached parent becomes "Polling failed. Check
                    // credential for target - " followed by the parent's display name.
                    if (DCStatusCode.CREDENTIAL_FAILURE.getCode().equals(responseMap.get("status"))) {
                        errorMessage = "Polling failed. Check credential for target";
                        DeviceCache parentCache = DeviceCacheHandler.getInstance().getDevice(this.parentDevice);
                        if (parentCache != null) {
                            errorMessage = errorMessage + " - " + parentCache.getDisplayName();
                        }
                    } else if (DCStatusCode.SESSION_FAILURE.getCode().equals(responseMap.get("status"))) {
                        errorMessage = "Unable to establish a session with the device";
                    }
                    ConfConstants.LOGERR.log(Level.SEVERE, "ConfDataCollectionHandler.processPD() :: Failed to collect data for device {0} for PD Name {1} with error: {2}", new Object[] { cache.getName(), pdName, errorMessage });
                    DataCollectionAudit.getInstance().logFailure(pd, errorMessage, true);
                }
            } catch (Exception e) {
                // Every exception in building the request or collecting is audited and then
                // wrapped, so doDataCollection logs it and goes on to the next entry.
                DataCollectionAudit.getInstance().logFailure(pd, "Data collection failed due to exception : " + e.getMessage(), true);
                throw new ConfException("Exception occurred while trying to collect data device ", e);
            }
        } else {
            throw new ConfException("Unsupported protocol: " + this.protocol);
        }
        return new Properties();
    }

    /**
     * Parses the collector's "xmlResponse" against the template and stores each row of the "dc"
     * list separately. A missing response or row list throws here and is logged, so nothing is
     * stored; a failing row is caught in its own handler, so the other rows still go through.
     */
    private void processAPIResponseForMonitoring(PolledData pd, HashMap responseMap, DeviceTemplateConfig deviceTemplateConfig, MonitorConfig monitorConfig) {
        try {
            ConfDCResponse dcResponse = new ConfDCResponse(responseMap.get("xmlResponse").toString(), deviceTemplateConfig);
            Map<String, Object> monitorResponse = dcResponse.getResponseMap();
            List<HashMap<String, String>> tableData = (List<HashMap<String, String>>) monitorResponse.get("dc");
            for (HashMap<String, String> data : tableData) {
                // "stat" PDs carry availability status rather than a monitor value
                if (pd.getName().equalsIgnoreCase("stat")) {
                    processSPOLLData(pd, data, monitorConfig);
                } else {
                    processMonitorData(pd, data, monitorConfig);
                }
            }
        } catch (Exception e) {
            ConfConstants.LOGERR.log(Level.SEVERE, "ConfDataCollectionHandler.processAPIResponseForMonitoring() :: Exception occurred while processing the response for PD {0} : monitor {1} for device {2}", new Object[] { monitorConfig.getPdName(), monitorConfig.getMonitorName(), pd.getAgent() });
            ConfConstants.LOGERR.log(Level.SEVERE, "ConfDataCollectionHandler.processAPIResponseForMonitoring() :: Exception trace ", e);
        }
    }

    /**
     * Passes the value to AvailStatusUpdater as the "result" property and then moves the entry's
     * next poll time forward.
     */
    private void processSPOLLData(PolledData pd, HashMap<String, String> data, MonitorConfig monitorConfig) {
        try {
            ColumnDefinitionConfig valColDef = monitorConfig.getValColDef();
            String collectedValue = processCollectedValue(data, valColDef);
            AvailStatusUpdater statusUpdater = new AvailStatusUpdater();
            Properties responseProps = new Properties();
            TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            OpManagerObject empObj = (OpManagerObject) topoAPI.getByName(pd.getAgent());
            responseProps.setProperty("result", collectedValue);
            ConfConstants.LOGERR.log(Level.SEVERE, "ConfDataCollectionHandler.processSPOLLData() :: response for PD {0} : stat {1} for device {2} collectedValue {3} ", new Object[] { monitorConfig.getPdName(), monitorConfig.getMonitorName(), pd.getAgent(), collectedValue });
            statusUpdater.processData(responseProps, pd, empObj);
            long currentTime = System.currentTimeMillis();
            pd.setLastTimeValue(currentTime);
            // The period is in seconds: with a period of 300, the next poll time is the current
            // time plus 300000 ms.
            pd.setTimeVal(currentTime + pd.getPeriod() * 1000);
            PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
            // The entry is saved with its new times so the poller picks up the next due time.
            pollAPI.modifyPoll(pd, false);
        } catch (Exception e) {
            ConfConstants.LOGERR.log(Level.SEVERE, "ConfDataCollectionHandler.processSPOLLData() :: Exception occurred while storing the response for PD {0} : stat {1} for device {2}", new Object[] { monitorConfig.getPdName(), monitorConfig.getMonitorName(), pd.getAgent() });
            ConfConstants.LOGERR.log(Level.SEVERE, "ConfDataCollectionHandler.processSPOLLData() :: Exception trace ", e);
        }
    }
     /**
      * Builds one CollectedInfo per row and stores it; the instance falls back to "-1" when the
      * monitor has no instance column or the row lacks it.
      */
     private void processMonitorData(PolledData pd, HashMap<String, String> data,
            MonitorConfig monitorConfig) {
        try {
            CollectedInfo colInfo = new CollectedInfo();
            colInfo.setAgent(pd.getAgent());
            colInfo.setTime(System.currentTimeMillis());
            ColumnDefinitionConfig valColDef = monitorConfig.getValColDef();
            ColumnDefinitionConfig instanceColDef = monitorConfig.getInstanceColDef();
            String collectedValue = processCollectedValue(data, valColDef);
            String instanceString = (instanceColDef != null)
                    ? data.getOrDefault(instanceColDef.getXmlName(), "-1")
                    : "-1";
            setCollectedInfoValue(colInfo, pd, collectedValue, instanceString);
            // Building StoreData is the store step; the object itself is not kept.
            new StoreData(colInfo);
        } catch (Exception e) {
            ConfConstants.LOGERR.log(Level.SEVERE,
                    "ConfDataCollectionHandler.processMonitorData() :: Exception occurred while storing the response for PD {0} : monitor {1} for device {2}",
                    new Object[]{monitorConfig.getPdName(), monitorConfig.getMonitorName(), pd.getAgent()});
            ConfConstants.LOGERR.log(Level.SEVERE,
                    "ConfDataCollectionHandler.processMonitorData() :: Exception trace ", e);
        }
    }

    /**
     * Reads the raw value by its XML column name, which gives null if the row lacks it. If the
     * column names a data processor, that processor's output replaces the raw value.
     */
    private String processCollectedValue(HashMap<String, String> data, ColumnDefinitionConfig valColDef) {
        String collectedValue = data.get(valColDef.getXmlName());
        if(valColDef.getDataProcessor() != null){
            collectedValue = ConfDataProcessor.getInstance().processData(valColDef.getXmlName(), new Object[] { collectedValue }, valColDef.getDataProcessor());
        }
        return collectedValue;
    }

    /**
     * Numeric type 1 stores a long truncated from a double, so "12.9" becomes 12; type 2 stores
     * text cut to its first 200 characters; any other type stores a double. Text that does not
     * parse throws NumberFormatException, which processMonitorData catches and logs.
     */
    private void setCollectedInfoValue(CollectedInfo colInfo, PolledData pd, String collectedValue, String instanceString) {
        switch (pd.getNumericType()) {
            case 1:
                colInfo.setValue(pd, (long) Double.parseDouble(collectedValue), instanceString);
                break;
            case 2:
                String charValue = collectedValue.length() > 200 ? collectedValue.substring(0, 200) : collectedValue;
                colInfo.setValue(pd, charValue, instanceString);
                break;
            default:
                colInfo.setValue(pd, Double.parseDouble(collectedValue), instanceString);
                break;
        }
    }
}
