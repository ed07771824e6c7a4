package com.me.itom.ndm.conf.config;

import com.me.itom.ndm.conf.xmlparser.XMLConfigConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One column element: the column's name, the response attribute it is read from (xml-name), and
 * an optional data-processor that the value goes through.
 */
public class ColumnDefinitionConfig {
    private String columnName;
    private String xmlName;
    private String dataProcessor;

    public ColumnDefinitionConfig(Node columnNode, boolean isMonitor) {
        Element columnConfig = (Element) columnNode;
        this.columnName = columnConfig.getAttribute(XMLConfigConstants.NAME);
        this.xmlName = columnConfig.getAttribute(XMLConfigConstants.XML_NAME);
        // null when absent: the handler then keeps the raw value.
        if (columnConfig.hasAttribute(XMLConfigConstants.DATA_PROCESSOR)) {
            this.dataProcessor = columnConfig.getAttribute(XMLConfigConstants.DATA_PROCESSOR);
        }
    }

    public String getColumnName() {
        return columnName;
    }

    public String getXmlName() {
        return xmlName;
    }

    public String getDataProcessor() {
        return dataProcessor;
    }
}
