/*
 * Answers template requests for a device type from a per-type map, filling it on a miss from
 * devices.xml and the template file named there. getTemplateXML is synchronized, so concurrent
 * first requests for one type parse it once and share the result. The folder property is read on
 * every miss, so it must be set before a type's first request. A failed lookup throws and stores
 * nothing.
 */
package com.me.itom.ndm.conf.xmlparser;

import com.me.itom.ndm.conf.ConfConstants;
import com.me.itom.ndm.conf.config.DeviceTemplateConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Gives each device type's template. devices.xml in the configuration folder (system property
 * ndm.conf.dir, default "conf") names the template file of each type, relative to that folder. A
 * template is parsed once and then kept; a type not yet kept is looked up afresh.
 */
public class ConfTemplateProvider {

    private static final ConfTemplateProvider confTemplateProvider = new ConfTemplateProvider();

    /**
     * Entries are never removed: a template file edited after its type was first loaded is not
     * read again. Types added to devices.xml later are still found.
     */
    private Map<String, DeviceTemplateConfig> templateMap = new HashMap<>();

    private ConfTemplateProvider() {
    }

    public static ConfTemplateProvider getInstance() {
        return confTemplateProvider;
    }

    public synchronized DeviceTemplateConfig getTemplateXML(String deviceType) throws ConfParsingException {
        DeviceTemplateConfig deviceTemplateConfig = templateMap.get(deviceType);
        if (deviceTemplateConfig == null) {
            // The default "conf" is relative, so it resolves against the working directory.
            File confDir = new File(System.getProperty("ndm.conf.dir", "conf"));
            NodeList devices = parse(new File(confDir, "devices.xml")).getElementsByTagName(XMLConfigConstants.DEVICE);
            // Stops at the first matching entry; later entries with the same type are ignored.
            for (int i = 0; i < devices.getLength() && deviceTemplateConfig == null; i++) {
                Element device = (Element) devices.item(i);
                if (device.getAttribute(XMLConfigConstants.TYPE).equals(deviceType)) {
                    // The template path is resolved against the configuration folder. A parse or
                    // template error propagates as ConfParsingException before anything is kept.
                    deviceTemplateConfig = new DeviceTemplateConfig(parse(new File(confDir, device.getAttribute(XMLConfigConstants.TEMPLATE))));
                }
            }
            if (deviceTemplateConfig == null) {
                // An unlisted type throws on every request, and devices.xml is read again each
                // time.
                throw new ConfParsingException("Device type " + deviceType + " is not listed in " + new File(confDir, "devices.xml"));
            }
            ConfConstants.LOGOUT.log(Level.FINE, "ConfTemplateProvider.getTemplateXML() :: Loaded template for device type {0}", deviceType);
            templateMap.put(deviceType, deviceTemplateConfig);
        }
        return deviceTemplateConfig;
    }

    private Element parse(File file) throws ConfParsingException {
        try {
            // Any I/O, parser-configuration or XML error is wrapped with the file's path in the
            // message.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception e) {
            throw new ConfParsingException("Unable to read " + file, e);
        }
    }
}
