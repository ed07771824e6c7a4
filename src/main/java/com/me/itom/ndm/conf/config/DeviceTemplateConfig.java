/*
 * Builds one device template from the root element of its file. Device-level attributes are read
 * first. Every monitor element anywhere below the root then goes into a map keyed by its pd-name,
 * and every PD element into a list in document order. ConfTemplateProvider keeps one instance per
 * device type and hands that same object to every caller. The getters return the live collections,
 * so a caller that changes a PdConfig should clone it first, as ConfExample does.
 */
package com.me.itom.ndm.conf.config;

import com.me.itom.ndm.conf.xmlparser.ConfParsingException;
import com.me.itom.ndm.conf.xmlparser.XMLConfigConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parsed form of one device template: the device type, its collector and processor classes, each
 * monitor under its pd-name, and one PdConfig per PD element.
 */
public class DeviceTemplateConfig {
    private String deviceType;
    private String dataCollectorClass;
    private String dataCollectorXML;
    private String processorClass;
    private Map<String, MonitorConfig> monitorConfigMap = new HashMap<>();
    private List<PdConfig> pdConfigs = new ArrayList<>();

    public DeviceTemplateConfig(Element deviceConfig) throws ConfParsingException {
        this.deviceType = deviceConfig.getAttribute(XMLConfigConstants.TYPE);
        // The version is only passed to Version.toType and its result is not kept. The call
        // matters only for any exception it raises, in which case the template is not built.
        XMLConfigConstants.Version.toType(deviceConfig.getAttribute(XMLConfigConstants.VERSION));
        this.dataCollectorClass = deviceConfig.getAttribute(XMLConfigConstants.DATA_COLLECTOR_CLASS);
        this.dataCollectorXML = deviceConfig.getAttribute(XMLConfigConstants.DATA_COLLECTOR_XML);
        this.processorClass = deviceConfig.getAttribute(XMLConfigConstants.PROCESSOR_CLASS);

        // getElementsByTagName searches all descendants, not only direct children, in document
        // order.
        NodeList monitorList = deviceConfig.getElementsByTagName(XMLConfigConstants.MONITOR);
        for (int i = 0; i < monitorList.getLength(); i++) {
            MonitorConfig monitorConfig = new MonitorConfig(monitorList.item(i));
            // Monitors sharing a pd-name overwrite one another: the last one in the document wins.
            this.monitorConfigMap.put(monitorConfig.getPdName(), monitorConfig);
        }

        NodeList pdList = deviceConfig.getElementsByTagName(XMLConfigConstants.PD);
        for (int i = 0; i < pdList.getLength(); i++) {
            Element pd = (Element) pdList.item(i);
            // The eight values are passed by position in the order the PdConfig constructor takes
            // them. getAttribute gives "" for an absent attribute, never null, so the test
            // template's stat PD gets "" for parentobj and reportserver.
            this.pdConfigs.add(new PdConfig(pd.getAttribute(XMLConfigConstants.NAME), pd.getAttribute(XMLConfigConstants.AGENT),
                    pd.getAttribute(XMLConfigConstants.TIME_VAL), pd.getAttribute(XMLConfigConstants.POLICY_NAME),
                    pd.getAttribute(XMLConfigConstants.PROTOCOL), pd.getAttribute(XMLConfigConstants.GROUP_NAME),
                    pd.getAttribute(XMLConfigConstants.PARENT_OBJ), pd.getAttribute(XMLConfigConstants.REPORT_SERVER)));
        }
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDataCollectorClass() {
        return dataCollectorClass;
    }

    public String getDataCollectorXML() {
        return dataCollectorXML;
    }

    public String getProcessorClass() {
        return processorClass;
    }

    /**
     * This is the live map; changes made by a caller are seen by every later user of this
     * template.
     */
    public Map<String, MonitorConfig> getMonitorConfigMap() {
        return monitorConfigMap;
    }

    public List<PdConfig> getPdConfigs() {
        return pdConfigs;
    }
}
