/*
 * A static initializer runs once per JVM when a test first touches this class, for example through
 * the device import. It sets ndm.conf.dir, writes the TestSwitch template, creates the ports table
 * and starts one local device for the whole run. Each test calls device before its first template
 * lookup, so the property is already set when ConfTemplateProvider first reads it. Devices,
 * credentials, ports rows and template files live for the whole run, so each test uses agent names
 * of its own.
 */
package com.me.itom.ndm.conf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.poll.PollMgr;
import com.adventnet.nms.poll.PolledData;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.itom.ndm.conf.example.ConfExample;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a configuration folder with the TestSwitch template, a stand-in device on
 * 127.0.0.1 that takes admin:secret, the ports table, and ways to add devices and polls.
 */
public class ConfTestSupport {
    /**
     * CPU has two pre-loaddata: a query on ports filtered by agent, and a cache lookup of
     * displayName into display. Its load column goes through Long.decode, so "0x1F" becomes 31.
     * Raw's column has no data-processor.
     */
    public static final String MONITORS = "<monitor name=\"CPU\" pd-name=\"cpu\">"
            + "<pre-loaddata name=\"ports\" query=\"SELECT port FROM ports WHERE agent = ? ORDER BY port\" criteria=\"agent\"/>"
            + "<pre-loaddata name=\"device\" cache=\"true\" cache-name=\"displayName\" param-name=\"display\"/>"
            + "<column name=\"val\" xml-name=\"load\" data-processor=\"java.lang.Long.decode\"/><column name=\"instance\" xml-name=\"core\"/></monitor>"
            + "<monitor name=\"Availability\" pd-name=\"stat\"><column name=\"val\" xml-name=\"status\"/></monitor>"
            + "<monitor name=\"Raw\" pd-name=\"raw\"><column name=\"val\" xml-name=\"v\"/></monitor>";
    /**
     * 250 characters, longer than the 200 the text numeric type keeps, so the cut shows in the
     * stored value.
     */
    public static final String LONG_VALUE = "x".repeat(250);
    /**
     * Keyed by "/" plus the monitor name; the /Raw second row carries LONG_VALUE.
     */
    private static final Map<String, String> ANSWERS = Map.of(
            "/CPU", "<response><dc><row load=\"0x1F\" core=\"0\"/><row load=\"12\" core=\"1\"/></dc></response>",
            "/Availability", "<response><dc><row status=\"up\"/></dc></response>",
            "/Raw", "<response><dc><row v=\"12.9\"/><row v=\"" + LONG_VALUE + "\"/></dc></response>");
    private static final Path CONF_DIR;
    private static final Set<String> TYPES = new LinkedHashSet<>();
    public static final String URL;
    /**
     * Incremented only inside the synchronized device method, so ids start at 1 and are unique
     * within the run.
     */
    private static int credentialId;

    static {
        try {
            CONF_DIR = Files.createTempDirectory("ndm-conf");
            // Set before the template is written and before any template lookup.
            System.setProperty("ndm.conf.dir", CONF_DIR.toString());
            template("TestSwitch", "2.0", MONITORS);
            try (Connection conn = RelationalAPI.getInstance().getConnection()) {
                // Created empty; PreLoadDataConfigTest inserts its own rows.
                conn.createStatement().execute("CREATE TABLE IF NOT EXISTS ports (agent VARCHAR(64), port INT)");
            }
            // One server serves the whole run and is never stopped.
            HttpServer device = ConfExample.startDevice(ANSWERS);
            URL = "http://127.0.0.1:" + device.getAddress().getPort();
        } catch (Exception e) {
            // Any setup failure becomes a class-initialization error, and later uses of the class
            // then fail with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Writes a template of that type and version with those monitors, and lists it in devices.xml. */
    public static synchronized void template(String type, String version, String monitors) throws Exception {
        // Every template names the same collector and processor classes. Only cpu and stat get a
        // PD, so raw has a monitor but no PD, and tests build raw polls with poll. How parentobj
        // and reportserver resolve is checked in PdConfigTest.
        Files.writeString(CONF_DIR.resolve(type + ".xml"), "<device type=\"" + type + "\" version=\"" + version + "\""
                + " datacollector-class=\"com.me.itom.ndm.eum.protocol.restapi.fw.DefaultRestApiDataCollector\""
                + " processor-class=\"com.me.itom.ndm.conf.server.DefaultConfDCProcessor\">" + monitors + "<polled-data>"
                + "<PD name=\"cpu\" agent=\"name\" timeval=\"300\" policyname=\"CPU\" protocol=\"RESTAPI\" groupname=\"cpu\" parentobj=\"parent\" reportserver=\"collector\"/>"
                + "<PD name=\"stat\" agent=\"name\" timeval=\"60\" policyname=\"Availability\" protocol=\"SPOLL\" groupname=\"stat\"/>"
                + "</polled-data></device>");
        // An insertion-ordered set: devices.xml lists every type written so far, and rewriting a
        // type does not list it twice.
        TYPES.add(type);
        StringBuilder devices = new StringBuilder("<devices>");
        // devices.xml is rewritten in full each time. A type already loaded by
        // ConfTemplateProvider keeps its old template even if its file is rewritten here.
        TYPES.forEach(t -> devices.append("<device type=\"").append(t).append("\" template=\"").append(t).append(".xml\"/>"));
        Files.writeString(CONF_DIR.resolve("devices.xml"), devices.append("</devices>").toString());
    }

    /** Puts a TestSwitch in the device cache with a credential for the stand-in device; returns its credentialId. */
    public static synchronized long device(String name, String displayName, String password) {
        // Pre-increment, so the first device gets 1; the same number is the cache id and the
        // credential id.
        DeviceCacheHandler.getInstance().addDevice(new DeviceCache(name, ++credentialId, "TestSwitch", null, displayName));
        ConfExample.credential(name, credentialId, URL, password);
        return credentialId;
    }

    /**
     * Builds a poll without registering it, with a fresh id from PollMgr and a fixed 60-second
     * period.
     */
    public static PolledData poll(String name, String agent, String protocol) {
        PolledData pd = new PolledData();
        pd.setId(PollMgr.getNextPollId());
        pd.setName(name);
        pd.setAgent(agent);
        pd.setProtocol(protocol);
        pd.setPeriod(60);
        return pd;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        // Checks once more after the last sleep, so a condition reached during that sleep still
        // passes.
        assertTrue(condition.getAsBoolean(), "not reached within 10 s");
    }
}
