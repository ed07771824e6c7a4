/*
 * Checks both pre-loaddata entries of the TestSwitch CPU monitor for agent pre-1. The query one
 * must return only that agent's ports, in port order. The cache one must return the device's
 * display name under its param-name.
 */
package com.me.itom.ndm.conf.config;

import static com.me.itom.ndm.conf.ConfTestSupport.device;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.me.itom.ndm.conf.xmlparser.ConfTemplateProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class PreLoadDataConfigTest {

    @Test
    void propsComeFromTheQueryAndTheDeviceCache() throws Exception {
        device("pre-1", "Pre One", "secret");
        try (Connection conn = RelationalAPI.getInstance().getConnection();
                PreparedStatement insert = conn.prepareStatement("INSERT INTO ports (agent, port) VALUES (?, ?)")) {
            // Rows go in out of order and include another agent's row, so the expected result
            // proves both the WHERE filter and the ORDER BY.
            for (Object[] row : new Object[][] { { "pre-1", 2 }, { "pre-1", 1 }, { "pre-2", 3 } }) {
                insert.setString(1, (String) row[0]);
                insert.setInt(2, (Integer) row[1]);
                insert.executeUpdate();
            }
        }
        DeviceTemplateConfig template = ConfTemplateProvider.getInstance().getTemplateXML("TestSwitch");
        // Index 0 is the query entry and index 1 the cache entry, in document order.
        List<PreLoadDataConfig> preLoadData = template.getMonitorConfigMap().get("cpu").getPreLoadDataList();
        Properties agent = new Properties();
        agent.put("agent", "pre-1");

        // Rows are keyed ROW_0, ROW_1 with upper-cased column names and string values. Port 1
        // comes first though it was inserted second.
        assertEquals(Map.of("ROW_0", Map.of("PORT", "1"), "ROW_1", Map.of("PORT", "2")), preLoadData.get(0).getProps(template, agent));
        // displayName is read through DeviceCache.getDisplayName and put under the param-name
        // display, as DefaultConfDCProcessor.populatePropsFromCache does.
        assertEquals(Map.of("ROW_0", Map.of("display", "Pre One")), preLoadData.get(1).getProps(template, agent));
    }
}
