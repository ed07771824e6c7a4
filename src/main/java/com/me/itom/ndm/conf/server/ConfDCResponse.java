/*
 * Turns a device's answer into plain maps once, in the constructor, so readers pick rows by
 * section name without touching the DOM. At both levels only element nodes count; whitespace, text
 * and comments between them are skipped. Anything nested inside a row is ignored, because only the
 * row's own attributes are read.
 */
package com.me.itom.ndm.conf.server;

import com.me.itom.ndm.conf.config.DeviceTemplateConfig;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A device's XML answer. Each element directly under the root maps to the list of its child
 * elements, one map of attributes per child: {@code <dc><row load="12"/></dc>} gives
 * dc = [{load=12}].
 */
public class ConfDCResponse {

    /**
     * Typed Object, though the constructor only ever puts a List of HashMap<String, String>, so
     * readers cast.
     */
    private Map<String, Object> responseMap = new HashMap<>();

    public ConfDCResponse(String xmlResponse, DeviceTemplateConfig deviceTemplateConfig) throws Exception {
        // Malformed text throws from the constructor, so no half-filled response exists. The
        // default factory is not namespace-aware, so names keep any prefix.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xmlResponse))).getDocumentElement();
        for (Node section = root.getFirstChild(); section != null; section = section.getNextSibling()) {
            if (section.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // A section with no element children still maps to an empty list, so the presence of a
            // key shows the section was sent.
            List<HashMap<String, String>> rows = new ArrayList<>();
            for (Node row = section.getFirstChild(); row != null; row = row.getNextSibling()) {
                if (row.getNodeType() == Node.ELEMENT_NODE) {
                    HashMap<String, String> data = new HashMap<>();
                    NamedNodeMap attributes = row.getAttributes();
                    for (int i = 0; i < attributes.getLength(); i++) {
                        data.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
                    }
                    rows.add(data);
                }
            }
            // A repeated section name replaces the earlier one: with two <dc> sections, only the
            // rows of the second remain.
            responseMap.put(section.getNodeName(), rows);
        }
    }

    public Map<String, Object> getResponseMap() {
        return responseMap;
    }
}
