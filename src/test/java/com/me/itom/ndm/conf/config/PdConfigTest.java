/*
 * Checks that the first TestSwitch template PD, cloned and resolved with name and parent values,
 * is registered with fields taken from the template and those values. Also checks that a PdConfig
 * whose timeval is not a number is refused.
 */
package com.me.itom.ndm.conf.config;

import static com.me.itom.ndm.conf.ConfTestSupport.device;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;
import com.me.itom.ndm.conf.xmlparser.ConfTemplateProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PdConfigTest {

    @Test
    void resolvedCloneIsRegisteredInThePollTable() throws Exception {
        device("reg-1", "Reg One", "secret");
        // Index 0 is the cpu PD, the first in document order.
        PdConfig template = ConfTemplateProvider.getInstance().getTemplateXML("TestSwitch").getPdConfigs().get(0);
        PdConfig pdConfig = template.clone();
        pdConfig.setValues(new HashMap<>(Map.of("name", "reg-1", "parent", "host-1")));
        assertTrue(pdConfig.addPolleddata());

        // Found by agent, because the poll table is shared with other tests and only this test
        // uses reg-1.
        PolledData pd = ((PollAPI) NmsUtil.getAPI("PollAPI")).getPolls().values().stream()
                .filter(poll -> "reg-1".equals(poll.getAgent())).findFirst().orElseThrow();
        // Period 300 comes from timeval, and parentobj="parent" resolves through the values map to
        // host-1.
        assertEquals(List.of("cpu", "host-1", "reg-1", 300, "RESTAPI"),
                List.of(pd.getName(), pd.getParentObj(), pd.getReportingServer(), pd.getPeriod(), pd.getProtocol()));
        // Built directly with timeval "five", which is not a number, so addPolleddata returns
        // false.
        assertFalse(new PdConfig("cpu", "reg-2", "five", "CPU", "RESTAPI", "cpu", "reg-2", "reg-2").addPolleddata());
    }
}
