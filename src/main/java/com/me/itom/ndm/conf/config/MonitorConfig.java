/*
 * Builds a monitor's settings from one DOM element: it reads the name and pd-name attributes,
 * wraps every descendant pre-loaddata element in a PreLoadDataConfig, and assigns at most two
 * descendant column elements to the val or instance slot by column name. All parsing happens in
 * the constructor, which throws ConfParsingException for a bad column set, and the getters only
 * return what it stored.
 */
package com.me.itom.ndm.conf.config;

import com.me.itom.ndm.conf.xmlparser.ConfParsingException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MonitorConfig {
    private String monitorName;
    private String pdName;
    private List<PreLoadDataConfig> preLoadDataList = new ArrayList<>();
    private ColumnDefinitionConfig valColDef;
    private ColumnDefinitionConfig instanceColDef;

    public MonitorConfig(Node monitorNode) throws ConfParsingException{
        Element monitorConfig = (Element) monitorNode;
        // getAttribute returns an empty string, not null, when the attribute is absent, so a
        // missing name or pd-name is stored as "".
        this.monitorName = monitorConfig.getAttribute("name");
        this.pdName = monitorConfig.getAttribute("pd-name");

        // getElementsByTagName matches descendants at any depth in document order, so nested
        // elements are collected too.
        NodeList preLoadDataList = monitorConfig.getElementsByTagName("pre-loaddata");
        for (int i = 0; i < preLoadDataList.getLength(); i++) {
            Node preLoadDataNode = preLoadDataList.item(i);
            PreLoadDataConfig preLoadDataConfig = new PreLoadDataConfig(preLoadDataNode);
            this.preLoadDataList.add(preLoadDataConfig);
        }

        NodeList columnsList = monitorConfig.getElementsByTagName("column");
        //Monitor can have only two column tag one for val and other is for instance data
        if(columnsList.getLength() > 2){
            throw new ConfParsingException("Only two column element is allowed in the monitor configuration, one for value and other is for instance data");
        }
        // The count check runs before any column is parsed, so three columns fail at once; zero or
        // one column leaves the other slot null.
        for (int i = 0; i < columnsList.getLength(); i++) {
            Node columnNode = columnsList.item(i);
            ColumnDefinitionConfig columnDefinition = new ColumnDefinitionConfig(columnNode, true);
            // for monitor the column name must be val or instance
            if(columnDefinition.getColumnName().equals("val")) {
                // Two columns both named val pass the count check, and the later one replaces the
                // earlier here, leaving instanceColDef null.
                this.valColDef = columnDefinition;
            } else if (columnDefinition.getColumnName().equals("instance")) {
                this.instanceColDef = columnDefinition;
            }else {
                throw new ConfParsingException("Invalid column name: " + columnDefinition.getColumnName() + ". Only 'val' and 'instance' are allowed for Monitor config." );
            }
        }
    }

    public String getMonitorName() {
        return monitorName;
    }

    public String getPdName() {
        return pdName;
    }

    public List<PreLoadDataConfig> getPreLoadDataList() {
        return preLoadDataList;
    }

    public ColumnDefinitionConfig getValColDef() {
        return valColDef;
    }

    public ColumnDefinitionConfig getInstanceColDef() {
        return instanceColDef;
    }

    @Override
    public String toString() {
        return "MonitorConfig{" +
                "monitorName='" + monitorName + '\'' +
                ", pdName='" + pdName + '\'' +
                ", preLoadDataList='" + preLoadDataList + '\'' +
                ", valColDef='" + valColDef + '\'' +
                ", instanceColDef='" + instanceColDef + '\'' +
                '}';
    }
}
