package com.me.itom.ndm.conf.server;

import com.adventnet.persistence.DataObject;
import com.me.itom.ndm.conf.ConfException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Device-type specific hooks for remote data collection. Implementations are named by a device
 * template's processor class and obtained through SynchronizedConfDCProxyFactory, as
 * PreLoadDataConfig does in cache mode. There, populatePropsFromCache receives the agent as a
 * string, the literal "null" when absent. It also receives the comma-split cache-name and
 * param-name lists, both non-empty but not checked to be the same length. Its result becomes row
 * ROW_0. There are no default methods, so each implementation must provide every overload of
 * processRowData and postProcessData.
 */
public interface ConfDCProcessor {
    /**
     * This method will be called at the start of remote data collection before processing.
     * The implementation is responsible for populating the default values for the device type.
     */
    void populateDefaultValues();

    /**
     * This method will be called while creating the monitor and interface.
     * Each processor should implement this method correctly and return the correct default values for the device type.
     * @return A map containing the default values for monitor and interface.
     */
    Map<String, String> getDefaultValues();

    /**
     * This method will be called while remote data collection is running.
     * This method tells the framework which all properties can be picked up from the DC file for the given device type.
     * @param deviceType The device type
     * @return A list containing the keys.
     */
    List<String> getMoObjDefaultPropsKey(String deviceType, List<String> availableProps);

    /**
     * This method should process the data to be collected from the device.
     * Each processor should implement this method correctly.
     * @param data: The data collected from the device
     * @param isReProv : Whether the device is imported/re-provisioned/normal polling
     */
    void preProcessData(List<HashMap<String, String>> data, boolean isReProv) throws ConfException;

    /**
     * Method to give the mandatory fields to check for the list of moObjects generated through the DC file.
     * At this stage you are expected to give the fields which are necessary for remote data collection.
     * @param deviceType The device type
     * @return List of fields to check for mandatory attribute
     */
    List<String> getMoObjMandatePropsKey(String deviceType);

    /**
     * Builds properties for the given agent from the cached device data.
     * @param agent The agent of the device
     * @param keyFromCache The keys to read from the cache
     * @param keysInProp The keys to use in the returned properties
     * @return The properties populated from the cache
     */
    Properties populatePropsFromCache(String agent, List<String> keyFromCache, List<String> keysInProp);

    /**
     * This method gets called when the row wise data is decided as split up able and the data need to be split up to create multiple rows
     * Each processor should implement this method correctly.
     * @param data: The data collected from the device
     * @param isReProv : Whether the device is imported/re-provisioned/normal polling
     * @return a boolean that checks if each row has been processed successfully, that it can be splitted
     */
    boolean processRowData(HashMap<String, String> data, boolean isReProv) throws ConfException;

    /**
     *
     * This method gets called when the row wise data is decided as split up able and the data need to be split up to create multiple rows
     * Each processor should implement this method correctly.
     * Once the data is processed, they should ideally be set by dataObject.addRow()
     * @param data : The data collected from the device
     * @param isReProv : Whether the device is imported/re-provisioned/normal polling
     * @param dataObject : The DataObject to be passed to add rows
     */
    boolean processRowData(HashMap<String, String> data, boolean isReProv, DataObject dataObject) throws ConfException;

    /**
     * This method should contain the logic to fetch the report server corresponding to the given monitor.
     * It should be provided by the API developer based on their requirement.
     *
     * @param subResourceId : Sub Resource id
     * @param name : Device Name
     * @param resId : Device Id
     * @return The reporting server for that monitor
     */
    String getReportingServerForMO(Long subResourceId, String name, String resId);
    
    /*
     * This method should process the data to be used for sql insertion into the adapted tables
     * Each processor should implement this method correctly.
     * Where ever this method is being called, it has to be appropriately adapted to handle multiple moProps for each moObject
     * @param data: The data collected from the device
     * @param moProps : The properties of moName --> contains moName as key with moProps as value [moObject: moName, PollIfno: NextPollTime,isActive,pollInterval, PollStatus: Id, type etc..]
     */
    void postProcessData(List<HashMap<String, String>> data,Properties moProps, Properties defaultProps, boolean includePreCaputreSOC) throws ConfException;

    /**
     * This method generates the moName for the given input. THis logic also needs to be adapted to the credentials, so that the moNames for non-Ip ones needs to be dynamic
     * for the same device
     * @param monitorName moName that needs to be generated
     * @return Final name that needs to be used for the moName
     */
    String generateMoName(String monitorName);

    /**
     * Overload of postProcessData that also takes a map from string keys to maps of string sets,
     * and a DataObject. It is abstract like the other overload, so implementations must supply
     * both, and callers decide which one runs.
     */
    void postProcessData(List<HashMap<String, String>> data, Properties moProps, Properties defaultProps, boolean includePreCaputreSOC, Map<String, Map<String, Set<String>>> trapCredentialMap, DataObject dataObject) throws ConfException;
}
