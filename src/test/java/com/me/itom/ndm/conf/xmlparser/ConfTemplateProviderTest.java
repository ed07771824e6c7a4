/*
 * Tests that ConfTemplateProvider's single instance turns a device type's template into a
 * DeviceTemplateConfig, rejects templates that break its rules, and reads template versions. The
 * first test reads TestSwitch and checks its collector class, its monitors with their value and
 * instance columns, pre-load entries and poll configs, and that a second lookup returns the cached
 * object. The second test writes broken templates through the template helper and expects
 * ConfParsingException for each, and for a type with no template. The third checks how
 * Version.toType maps version strings.
 */
package com.me.itom.ndm.conf.xmlparser;

import static com.me.itom.ndm.conf.ConfTestSupport.MONITORS;
import static com.me.itom.ndm.conf.ConfTestSupport.template;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.itom.ndm.conf.config.DeviceTemplateConfig;
import com.me.itom.ndm.conf.config.MonitorConfig;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ConfTemplateProviderTest {

    /**
     * A value column with xml-name v; ThreeColumns repeats it three times so a monitor has one
     * column too many.
     */
    private static final String VAL = "<column name=\"val\" xml-name=\"v\"/>";

    @Test
    void templateIsParsedIntoMonitorsColumnsAndPolls() throws Exception {
        DeviceTemplateConfig config = ConfTemplateProvider.getInstance().getTemplateXML("TestSwitch");
        assertEquals("com.me.itom.ndm.eum.protocol.restapi.fw.DefaultRestApiDataCollector", config.getDataCollectorClass());
        assertEquals(Set.of("cpu", "stat", "raw"), config.getMonitorConfigMap().keySet());
        MonitorConfig cpu = config.getMonitorConfigMap().get("cpu");
        assertEquals("CPU", cpu.getMonitorName());
        assertEquals("load", cpu.getValColDef().getXmlName());
        assertEquals("java.lang.Long.decode", cpu.getValColDef().getDataProcessor());
        assertEquals("core", cpu.getInstanceColDef().getXmlName());
        assertEquals(2, cpu.getPreLoadDataList().size());
        // The stat monitor's value column has no data processor, so the getter gives null rather
        // than a default.
        assertNull(config.getMonitorConfigMap().get("stat").getValColDef().getDataProcessor());
        assertEquals(2, config.getPdConfigs().size());
        // assertSame passes only if the provider caches the parsed config and does not parse again
        // on the second call.
        assertSame(config, ConfTemplateProvider.getInstance().getTemplateXML("TestSwitch"));
    }

    @Test
    void invalidTemplatesAreRejected() throws Exception {
        // Each monitor body breaks one rule: three columns, a column not named val, a pre-load
        // query without criteria, a DELETE query, and a cached pre-load entry as in NoCacheName.
        Map<String, String> monitors = Map.of(
                "ThreeColumns", "<monitor name=\"M\" pd-name=\"m\">" + VAL + VAL + VAL + "</monitor>",
                "OtherColumn", "<monitor name=\"M\" pd-name=\"m\"><column name=\"other\" xml-name=\"v\"/></monitor>",
                "NoCriteria", "<monitor name=\"M\" pd-name=\"m\"><pre-loaddata name=\"p\" query=\"SELECT port FROM ports\"/></monitor>",
                "BadQuery", "<monitor name=\"M\" pd-name=\"m\"><pre-loaddata name=\"p\" query=\"DELETE FROM ports WHERE agent = ?\" criteria=\"agent\"/></monitor>",
                "NoCacheName", "<monitor name=\"M\" pd-name=\"m\"><pre-loaddata name=\"p\" cache=\"true\" param-name=\"d\"/></monitor>");
        for (Map.Entry<String, String> entry : monitors.entrySet()) {
            template(entry.getKey(), "2.0", entry.getValue());
        }
        // The monitors here are the valid MONITORS content, so only version 3.0 can cause the
        // rejection.
        template("NewVersion", "3.0", MONITORS);
        // Unlisted is never passed to template, so it checks that a type without a template also
        // throws ConfParsingException.
        for (String type : new String[] { "ThreeColumns", "OtherColumn", "NoCriteria", "BadQuery", "NoCacheName", "NewVersion", "Unlisted" }) {
            // The type is passed as the assertion message, so a failing case names itself.
            assertThrows(ConfParsingException.class, () -> ConfTemplateProvider.getInstance().getTemplateXML(type), type);
        }
    }

    @Test
    void versionMustMatchExactly() throws Exception {
        // A missing or empty version maps to V1_0.
        assertEquals(XMLConfigConstants.Version.V1_0, XMLConfigConstants.Version.toType(null));
        assertEquals(XMLConfigConstants.Version.V1_0, XMLConfigConstants.Version.toType(""));
        assertEquals(XMLConfigConstants.Version.V2_0, XMLConfigConstants.Version.toType("2.0"));
        // 2.00 is rejected although it equals 2.0 as a number, so versions must match the string
        // exactly.
        assertThrows(ConfParsingException.class, () -> XMLConfigConstants.Version.toType("2.00"));
    }
}
