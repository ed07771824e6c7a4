/*
 * Describes one pre-loaddata element that supplies extra properties either from a device cache or
 * from a parameterised SQL query. The constructor reads the attributes and rejects inconsistent
 * combinations. getProps later returns rows as nested Properties keyed ROW_0, ROW_1 and so on,
 * taking the cache path when cache is true and the query path otherwise. Query text must pass
 * APIDBUtil.isValidQuery before it is stored.
 */
package com.me.itom.ndm.conf.config;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.me.itom.ndm.conf.ConfConstants;
import com.me.itom.ndm.conf.ConfUtil;
import com.me.itom.ndm.conf.server.ConfDCProcessor;
import com.me.itom.ndm.conf.server.SynchronizedConfDCProxyFactory;
import com.me.itom.ndm.conf.xmlparser.ConfParsingException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PreLoadDataConfig {
    private String name;
    private String criteria;
    private String query;
    private boolean isDeviceCache = false;
    private List<String> keyFromCache = new ArrayList<>();
    private List<String> keysInProp = new ArrayList<>();

    public PreLoadDataConfig(Node preLoadDataNode) throws ConfParsingException {
        Element preLoadDataConfig = (Element) preLoadDataNode;
        this.name = preLoadDataConfig.getAttribute("name");

        // criteria is read before query because the query handler checks that criteria is already
        // set.
        ConfUtil.setAttributeIfPresent(preLoadDataConfig, "criteria", value -> this.criteria = value);

        ConfUtil.setAttributeIfPresent(preLoadDataConfig, "query", value -> {
            // Any exception raised inside, including one from setQuery or from the criteria check,
            // is rethrown as a ConfParsingException with the original as its cause.
            try {
                setQuery(value);
                if(this.criteria == null || this.criteria.isEmpty()){
                    ConfUtil.throwConfParsingException("criteria must be specified if query is specified in 'pre-loaddata' element");
                }
            } catch (Exception e) {
                throw new ConfParsingException("Error while trying to set query", e);
            }
        });

        ConfUtil.setAttributeIfPresent(preLoadDataConfig, "cache", value -> this.isDeviceCache = Boolean.parseBoolean(value));

        // A value such as "a,b" becomes [a, b] in a fixed-size list; an empty value still gives
        // one empty entry, so these lists are empty only when the attribute was not applied.
        ConfUtil.setAttributeIfPresent(preLoadDataConfig, "cache-name", value -> this.keyFromCache = Arrays.asList(value.split(",")));

        ConfUtil.setAttributeIfPresent(preLoadDataConfig, "param-name", value -> this.keysInProp = Arrays.asList(value.split(",")));

        // When cache is true, both key lists must be set, and no query is required.
        if(isDeviceCache && (keyFromCache.isEmpty() || keysInProp.isEmpty())){
            throw new ConfParsingException("cache-name and param-name must be specified if cache is true");
        }
    }

    public boolean isDeviceCache() {
        return isDeviceCache;
    }
    public List<String> getKeyFromCache() {
        return keyFromCache;
    }
    public List<String> getKeysInProp() {
        return keysInProp;
    }
    public String getQuery() {
        return query;
    }
    public void setQuery(String query) throws Exception {
        if(!APIDBUtil.getInstance().isValidQuery(query)){
            throw new ConfParsingException("Provided query is vulnerable, please configure a valid query " + query);
        }
        this.query = query;
    }
    public String getName() {
        return name;
    }
    public String getCriteria() {
        return criteria;
    }
    /**
     * Never throws: every failure is logged, and an empty or partly filled Properties is returned.
     */
    public Properties getProps(DeviceTemplateConfig deviceTemplateConfig, Properties additionalProps){
        try {
            Properties prop = new Properties();
            if(isDeviceCache){
                String processorClass = deviceTemplateConfig.getProcessorClass();

                ConfConstants.LOGOUT.log(Level.INFO, "PreLoadDataConfig.getProps() :: processorClass :: {0} for deviceType :: {1}", new Object[]{processorClass, deviceTemplateConfig.getDeviceType()});
                ConfDCProcessor confDCProcessor = SynchronizedConfDCProxyFactory.createSynchronizedProxy(processorClass, deviceTemplateConfig);

                // The agent comes from additionalProps, and if it is missing, String.valueOf
                // passes the text "null". The whole cache result is stored as one nested
                // Properties under ROW_0.
                prop.put("ROW_0", confDCProcessor.populatePropsFromCache(String.valueOf(additionalProps.get("agent")), this.keyFromCache, this.keysInProp));
                return prop;
            }

            int row = 0;

            try(Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement stmt = conn.prepareStatement(this.query)){
                // The first placeholder gets the additionalProps value named by criteria; for
                // example, criteria "agent" binds the agent value.
                stmt.setString(1, String.valueOf(additionalProps.get(this.criteria)));
                try(ResultSet set = stmt.executeQuery()){
                    ResultSetMetaData meta = set.getMetaData();
                    int columnCount = meta.getColumnCount();
                    while (set.next()){
                        Properties rowProp = new Properties();
                        for(int index = 1; index <= columnCount; index++){
                            // Each column is stored under its column name with its value as text,
                            // so SQL NULL becomes "null"; two result rows give ROW_0 and ROW_1.
                            rowProp.put(meta.getColumnName(index), String.valueOf(set.getObject(index)));
                        }
                        prop.put("ROW_"+row, rowProp);
                        row++;
                    }
                }
            } catch (Exception e){
                // A failure partway through reading is logged, and the rows already collected are
                // still returned below.
                ConfConstants.LOGERR.log(Level.SEVERE, "PreLoadDataConfig.getProps() :: Exception while executing query " + this.query, e);
            }

            return prop;

        } catch (Exception e){
            ConfConstants.LOGERR.log(Level.SEVERE, "PreLoadDataConfig.getProps() :: Exception while getting properties ", e);
        }
        return new Properties();
    }


    @Override
    public String toString() {
        return "PreLoadDataConfig{" +
                "name='" + name + '\'' +
                ", criteria='" + criteria + '\'' +
                ", query='" + query + '\'' +
                ", isDeviceCache='" + isDeviceCache + '\'' +
                ", keyFromCache='" + keyFromCache + '\'' +
                ", keysInProp='" + keysInProp + '\'' +
                '}';
    }
}
