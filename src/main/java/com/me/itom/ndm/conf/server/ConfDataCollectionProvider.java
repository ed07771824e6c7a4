/*
 * Keeps one ConfDataCollectionHandler per device key, which is the entry's reporting server or,
 * failing that, its agent, and runs the handlers on a shared pool of 10 threads. Each polled entry
 * is queued on its handler, and the handler is submitted when it is new or idle. Each credential
 * lookup records the credential id against the device name, so clearing a credential drops every
 * handler built with it. A handler removed from the map still finishes any run already submitted;
 * the next entry for that device builds a new handler with freshly looked-up credentials.
 */
package com.me.itom.ndm.conf.server;

import com.adventnet.nms.poll.PolledData;
import com.manageengine.opmanager.server.restapi.fw.RestAPIV2Util;
import com.me.itom.ndm.conf.ConfConstants;
import com.me.itom.ndm.conf.ConfException;
import com.me.itom.ndm.eum.fw.EUMConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public class ConfDataCollectionProvider {

    /**
     * Created on first call to the synchronized getInstance.
     */
    private static ConfDataCollectionProvider confDcProvider = null;

    private ExecutorService dataCollectionExecutorService;
    
    /**
     * Touched only while holding this object's lock in the shown methods.
     */
    private Hashtable<String, ConfDataCollectionHandler> deviceDataCollectionMap;

    /**
     * A plain HashMap, used only under this object's lock, because getCredentialsForDataCollection
     * is called only inside the synchronized block.
     */
    private Map<Long, List<String>> credentialVsDeviceMap = new HashMap<>();

    private ConfDataCollectionProvider() {
      deviceDataCollectionMap= new Hashtable<>();
      // Each handler runs as one task at a time, so up to 10 devices are drained in parallel.
      dataCollectionExecutorService = Executors.newFixedThreadPool(10);
    }

    public static synchronized ConfDataCollectionProvider getInstance() {
        return confDcProvider == null ?  confDcProvider = new ConfDataCollectionProvider() : confDcProvider;
    }

    /**
     * Returns true once the entry is queued, including when the wait is interrupted. An unknown
     * protocol name or missing credentials throws before a handler exists, so the entry is not
     * queued and false is returned.
     */
    public boolean doDataCollection(PolledData pd) {
        try{
            String device = pd.getReportingServer();
            boolean submitHandler = false;
            ConfDataCollectionHandler dcHandler = null;
            synchronized (this) {
                if (device == null || device.trim().equals("")) {
                    device = pd.getAgent();
                }
                dcHandler = deviceDataCollectionMap.get(device);

                if (dcHandler == null) {
                    // The entry's protocol string is upper-cased before lookup, so "restapi"
                    // matches RESTAPI.
                    EUMConstants.PROTOCOL protocol = EUMConstants.PROTOCOL.valueOf(pd.getProtocol().toUpperCase());
                    String reportServer = pd.getReportingServer();
                    Properties credentialDetails = null;
                    // Both branches pass the same name that keys the map, because device was set
                    // to the reporting server when it is non-blank and to the agent otherwise.
                    if (reportServer != null && !reportServer.trim().equals("")) {
                        credentialDetails = getCredentialsForDataCollection(protocol, reportServer);
                    } else {
                        credentialDetails = getCredentialsForDataCollection(protocol, device);
                    }
                    dcHandler = new ConfDataCollectionHandler(device, protocol, credentialDetails);
                    deviceDataCollectionMap.put(device, dcHandler);
                    submitHandler = true;
                }
                // The entry is queued before the idle check, so an idle handler is submitted again
                // below with this entry already waiting.
                dcHandler.addPD(pd);

                // The put stores the same handler again and does not change the map.
                if (!submitHandler && !dcHandler.getSchedulerStatus()) {
                    submitHandler = true;
                    deviceDataCollectionMap.put(device, dcHandler);
                }

                if (submitHandler) {
                    ConfConstants.LOGOUT.log(Level.FINE, "ConfDataCollectionProvider.doDataCollection() :: Submitted dcHandler for PD Name : {0} ", pd.getName());
                   dataCollectionExecutorService.submit(dcHandler);
                } else {
                    ConfConstants.LOGOUT.log(Level.FINE, "ConfDataCollectionProvider.doDataCollection() :: dcHandler scheduler is occupied. Accumulating PDs in dcHandler to process in bulk. PD Name : {0} ", pd.getName());
                }
                // Briefly wait for the handler to start before releasing the lock
                for (int counter = 0;!dcHandler.getSchedulerStatus() && counter < 10;counter++) {
                   // wait releases this lock, so other entries and clear calls can proceed
                   // meanwhile; the loop stops once the handler is running or after 10 waits of
                   // 100 ms, about one second.
                   wait(100L);
                }
            }
            return true;
        }catch(InterruptedException e){
            // Interrupted while waiting: the PD is already queued, so keep the interrupt and
            // report it taken.
            Thread.currentThread().interrupt();
            return true;
        }catch(Exception e){
            // Reports failure to the caller; no handler is added for a failed first lookup.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requires non-empty credentials for RESTAPI or SPOLL and throws ConfException otherwise. The
     * finally block records the device under the credential id whenever any credentials came back,
     * even if the emptiness check threw. Each new handler appends the device again, so the list
     * can hold repeats.
     */
    private Properties getCredentialsForDataCollection(EUMConstants.PROTOCOL protocol, String deviceName) throws ConfException {
        Properties credentialDetails = null;
        try {
            switch (protocol) {
                case RESTAPI:
                    credentialDetails = RestAPIV2Util.getCredentialsForDevice(deviceName);
                    break;
                case SPOLL:
                    credentialDetails = RestAPIV2Util.getCredentialsForDevice(deviceName);
                    break;
                default:
                    ConfConstants.LOGERR.log(Level.SEVERE, "ConfDataCollectionHandler:populateCredentials: Invalid protocol type {0}", protocol);
                    throw new ConfException("Invalid protocol type " + protocol);
            }
            if (credentialDetails == null || credentialDetails.isEmpty()) {
                throw new ConfException("Credential not available for device: " + deviceName);
            }
        } catch (ConfException ex) {
            throw ex;
        } finally {
            if (credentialDetails != null) {
                Long credentialId = Long.valueOf(credentialDetails.getProperty("credentialId"));
                credentialVsDeviceMap.computeIfAbsent(credentialId, k -> new ArrayList<>()).add(deviceName);
            }
        }
        return credentialDetails;
    }


    /**
     * Drops every handler built with this credential, so later entries for those devices look up
     * credentials again; queues already submitted keep draining with the old credentials.
     */
    public synchronized void clearDataCollectionCacheForCredential(long credentialId) {    
        List<String> devices = credentialVsDeviceMap.remove(credentialId);
        if (devices != null) {
            for (String deviceName : devices) {
                deviceDataCollectionMap.remove(deviceName);
                ConfConstants.LOGOUT.log(Level.FINE, "ConfDataCollectionProvider.clearDataCollectionCacheForCredential() :: Clearing data collection cache for Device : {0} with Credential : {1}",new Object[] { deviceName, credentialId });
            }
        }
    }

    /**
     * Removes only the handler; the credential map still lists this device until its credential is
     * cleared.
     */
    public synchronized void clearDataCollectionCacheForDevice(String deviceName) {        
        if (deviceDataCollectionMap.containsKey(deviceName)) {
            ConfConstants.LOGOUT.log(Level.FINE, "ConfDataCollectionProvider.clearDataCollectionCacheForDevice() :: Clearing data collection cache for device: {0}", deviceName);
            deviceDataCollectionMap.remove(deviceName);            
        } else {
            ConfConstants.LOGOUT.log(Level.FINE, "ConfDataCollectionProvider.clearDataCollectionCacheForDevice() :: No data collection cache found for device: {0}", deviceName);
        }
    }

}
