/*
 * Drives doDataCollection against the local device and checks its effects through three shared
 * sinks: StoreData.STORED, AvailStatusUpdater.STATUS and the audit entries. Results arrive later,
 * so each test awaits them instead of reading right after the call. The sinks and the device cache
 * are shared by every test in the run, so each test uses its own agent names and filters by them.
 * The cases cover data-processors, availability rescheduling, failure audits, credential clearing,
 * numeric types and polls that end early.
 */
package com.me.itom.ndm.conf.server;

import static com.me.itom.ndm.conf.ConfTestSupport.LONG_VALUE;
import static com.me.itom.ndm.conf.ConfTestSupport.URL;
import static com.me.itom.ndm.conf.example.ConfExample.credential;
import static com.me.itom.ndm.conf.ConfTestSupport.await;
import static com.me.itom.ndm.conf.ConfTestSupport.device;
import static com.me.itom.ndm.conf.ConfTestSupport.poll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.util.NmsUtil;
import com.manageengine.opmanager.server.restapi.fw.AvailStatusUpdater;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ConfDataCollectionProviderTest {

    private final ConfDataCollectionProvider provider = ConfDataCollectionProvider.getInstance();

    /**
     * Formats each value as name:instance=value, for example cpu:0=31.0.
     */
    private static List<String> stored(String agent) {
        return StoreData.STORED.stream().filter(info -> info.getAgent().equals(agent))
                .map(info -> info.getPolledData().getName() + ":" + info.getInstance() + "=" + info.getValue()).collect(Collectors.toList());
    }

    private static List<String> audited(String agent) {
        return DataCollectionAudit.getInstance().getEntries().stream().filter(entry -> entry.agent().equals(agent))
                .map(DataCollectionAudit.Entry::message).collect(Collectors.toList());
    }

    @Test
    void monitorPollStoresEachRowUnderItsInstance() throws Exception {
        device("mon-1", "Monitor One", "secret");
        // The protocol is given in lower case, and the test still expects the poll to be accepted.
        assertTrue(provider.doDataCollection(poll("cpu", "mon-1", "restapi")));
        await(() -> stored("mon-1").size() == 2);
        // "0x1F" goes through Long.decode to 31 and is stored as 31.0; the core attribute becomes
        // the instance.
        assertEquals(List.of("cpu:0=31.0", "cpu:1=12.0"), stored("mon-1"));
    }

    @Test
    void availabilityPollUpdatesStatusAndReschedules() throws Exception {
        device("avail-1", "Avail One", "secret");
        PolledData pd = poll("stat", "avail-1", "SPOLL");
        PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
        provider.doDataCollection(pd);
        // The poll is awaited back in the poll table as the sign it was rescheduled; its next time
        // is the last time plus its 60 s period in milliseconds.
        await(() -> pollAPI.getPolls().get(pd.getId()) == pd);
        assertEquals("up", AvailStatusUpdater.STATUS.get("avail-1"));
        assertEquals(pd.getLastTimeValue() + 60_000, pd.getTimeVal());
    }

    @Test
    void failuresAreAudited() throws Exception {
        // fail-1 gets 401 and is audited with its display name. fail-2's credential is replaced by
        // one on port 1, which the test expects to yield no session.
        device("fail-1", "Fail One", "wrong");
        device("fail-2", "Fail Two", "secret");
        credential("fail-2", 999, "http://127.0.0.1:1", "secret");
        provider.doDataCollection(poll("cpu", "fail-1", "RESTAPI"));
        provider.doDataCollection(poll("cpu", "fail-2", "RESTAPI"));
        await(() -> audited("fail-1").size() == 1 && audited("fail-2").size() == 1);
        assertEquals("Polling failed. Check credential for target - Fail One", audited("fail-1").get(0));
        assertEquals("Unable to establish a session with the device", audited("fail-2").get(0));
        // A failed poll stores nothing.
        assertTrue(stored("fail-1").isEmpty());
    }

    @Test
    void clearingTheCacheMakesTheNextPollUseTheNewCredential() throws Exception {
        // The password goes wrong, right, then wrong again. Each credential change is followed by
        // clearing by credential id or by device, and the next poll then gives two stored rows or
        // a second audit entry.
        long id = device("cred-1", "Cred One", "wrong");
        provider.doDataCollection(poll("cpu", "cred-1", "RESTAPI"));
        await(() -> audited("cred-1").size() == 1);

        credential("cred-1", id, URL, "secret");
        provider.clearDataCollectionCacheForCredential(id);
        provider.doDataCollection(poll("cpu", "cred-1", "RESTAPI"));
        await(() -> stored("cred-1").size() == 2);

        credential("cred-1", id, URL, "wrong");
        provider.clearDataCollectionCacheForDevice("cred-1");
        provider.doDataCollection(poll("cpu", "cred-1", "RESTAPI"));
        await(() -> audited("cred-1").size() == 2);
    }

    @Test
    void numericTypesTruncateOrCutTheValue() throws Exception {
        device("num-1", "Num One", "secret");
        PolledData truncated = poll("raw", "num-1", "RESTAPI");
        // Type 1 truncates 12.9 to 12 and stores nothing for the long text row. Type 2 keeps
        // "12.9" and the first 200 characters of LONG_VALUE, making three values in all. Raw has
        // no instance column, so each value gets instance -1.
        truncated.setNumericType(1);
        PolledData text = poll("raw", "num-1", "RESTAPI");
        text.setNumericType(2);
        provider.doDataCollection(truncated);
        provider.doDataCollection(text);
        await(() -> stored("num-1").size() == 3);
        assertEquals(List.of("raw:-1=12", "raw:-1=12.9", "raw:-1=" + LONG_VALUE.substring(0, 200)), stored("num-1"));
    }

    @Test
    void pollsThatEndEarly() throws Exception {
        device("early-1", "Early One", "secret");
        // Both return false: SNMP is refused, and early-2 has no device or credential yet.
        assertFalse(provider.doDataCollection(poll("cpu", "early-1", "SNMP")));
        assertFalse(provider.doDataCollection(poll("cpu", "early-2", "RESTAPI")));
        // No handler was kept for either: once early-2 has a credential, its poll runs with it.
        device("early-2", "Early Two", "secret");
        // A poll name with no monitor stores nothing, and it adds no audit entry either, as the
        // last assertion checks.
        provider.doDataCollection(poll("unknown", "early-1", "RESTAPI"));
        provider.doDataCollection(poll("cpu", "early-1", "RESTAPI"));
        provider.doDataCollection(poll("cpu", "early-2", "RESTAPI"));
        await(() -> stored("early-1").size() == 2 && stored("early-2").size() == 2);
        assertTrue(audited("early-1").isEmpty());
    }
}
