/*
 * Runs the module end to end in one process: a local HTTP device on a free port, two DemoSwitch
 * devices in the device cache with credentials pointing at it, one resolved poll per template PD
 * and device, then one collection per registered poll. Devices and credentials are set up before
 * any poll is provisioned or collected. Collection results arrive on other threads in the shared
 * StoreData.STORED list, the AvailStatusUpdater.STATUS map and the audit entries. main therefore
 * waits on those before printing them and exiting.
 */
package com.me.itom.ndm.conf.example;

import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.util.NmsUtil;
import com.manageengine.opmanager.server.restapi.fw.AvailStatusUpdater;
import com.manageengine.opmanager.server.restapi.fw.RestAPIV2Util;
import com.me.itom.ndm.conf.config.PdConfig;
import com.me.itom.ndm.conf.server.ConfDataCollectionProvider;
import com.me.itom.ndm.conf.xmlparser.ConfTemplateProvider;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Does the host's part with the stand-ins of stubs/: a stand-in device on 127.0.0.1, two devices
 * of type DemoSwitch (the second with a wrong password), their polls provisioned from the
 * template, each poll handed to the module, and what the host received printed.
 */
public class ConfExample {

    /**
     * The stand-in device: answers GET /<monitor name> from answers when the request carries
     * admin:secret, 401 without it, 404 for another path.
     */
    public static HttpServer startDevice(Map<String, String> answers) throws IOException {
        // Port 0 lets the system pick a free port, which callers read back through getAddress().
        HttpServer device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The whole header is compared as one string, so any other user, password or scheme
        // spelling gets 401.
        String expected = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));
        device.createContext("/", exchange -> {
            String answer = answers.get(exchange.getRequestURI().getPath());
            // The credential is checked before the path, so a wrong password gives 401 even for a
            // path with no answer; switch-2's "wrong" gets 401 on /CPU.
            int code = !expected.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 401 : answer == null ? 404 : 200;
            byte[] body = code == 200 ? answer.getBytes(StandardCharsets.UTF_8) : new byte[0];
            // For 401 and 404 the body is empty, and -1 tells HttpServer that no body follows; 0
            // would mean a chunked body of unknown length.
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            // Closing ends the exchange; the client waits for the response to finish until it is
            // closed.
            exchange.close();
        });
        // Requests are served on the server's own threads after start, so the caller carries on.
        device.start();
        return device;
    }

    /** Stores the credential of a device: its id, the device's url, admin and that password. */
    public static void credential(String name, long id, String url, String password) {
        // The username is fixed to admin, so the password alone decides whether the device accepts
        // the credential.
        Properties credential = new Properties();
        credential.setProperty("credentialId", String.valueOf(id));
        credential.setProperty("url", url);
        credential.setProperty("username", "admin");
        credential.setProperty("password", password);
        // Stored under the device's name; the tests call this again for the same name to give a
        // device a different credential.
        RestAPIV2Util.setCredentialsForDevice(name, credential);
    }

    public static void main(String[] args) throws Exception {
        // Keys are "/" plus a monitor name, as the device is asked for. "0x1F" is hexadecimal,
        // which a data-processor such as java.lang.Long.decode turns into 31.
        Map<String, String> answers = Map.of(
                "/CPU", "<response><dc><row load=\"0x1F\" core=\"0\"/><row load=\"12\" core=\"1\"/></dc></response>",
                "/Availability", "<response><dc><row status=\"up\"/></dc></response>");
        HttpServer device = startDevice(answers);
        String url = "http://127.0.0.1:" + device.getAddress().getPort();

        // Each row holds a name, a display name and a password; "wrong" does not match
        // admin:secret, so switch-2's requests get 401.
        String[][] devices = { { "switch-1", "Core Switch", "secret" }, { "switch-2", "Edge Switch", "wrong" } };
        for (int i = 0; i < devices.length; i++) {
            // The same number i + 1 goes into the DeviceCache and becomes the credential id: 1 for
            // switch-1 and 2 for switch-2.
            DeviceCacheHandler.getInstance().addDevice(new DeviceCache(devices[i][0], i + 1, "DemoSwitch", null, devices[i][1]));
            credential(devices[i][0], i + 1, url, devices[i][2]);
            // The template comes back as one kept object for both devices. Its PdConfigs are
            // therefore cloned before values are set, so the shared ones stay unresolved.
            for (PdConfig template : ConfTemplateProvider.getInstance().getTemplateXML("DemoSwitch").getPdConfigs()) {
                PdConfig pdConfig = template.clone();
                // The keys are names used in template attributes; a PD with agent="name" thus gets
                // the device's name as its agent, as PdConfigTest checks.
                pdConfig.setValues(new HashMap<>(Map.of("name", devices[i][0])));
                // Registers the resolved poll in the poll table, which is read back below.
                pdConfig.addPolleddata();
            }
        }

        PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
        // Every poll in the table is collected once, including any registered by other code.
        for (PolledData pd : pollAPI.getPolls().values()) {
            ConfDataCollectionProvider.getInstance().doDataCollection(pd);
        }

        List<DataCollectionAudit.Entry> audit = DataCollectionAudit.getInstance().getEntries();
        // Waits for two stored values, a status and two audit entries, checking every 100 ms at
        // most 100 times (about 10 s). Whatever has arrived by then is printed either way.
        for (int i = 0; i < 100 && (StoreData.STORED.size() < 2 || AvailStatusUpdater.STATUS.isEmpty() || audit.size() < 2); i++) {
            Thread.sleep(100);
        }
        for (CollectedInfo info : StoreData.STORED) {
            System.out.println("stored: " + info.getAgent() + " " + info.getPolledData().getName() + " instance " + info.getInstance() + " = " + info.getValue());
        }
        AvailStatusUpdater.STATUS.forEach((name, status) -> System.out.println("availability: " + name + " = " + status));
        for (DataCollectionAudit.Entry entry : audit) {
            System.out.println("audit: " + entry.agent() + " " + entry.pollName() + " : " + entry.message());
        }
        device.stop(0);
        // Ends the JVM even while non-daemon threads, such as the server's, are still running.
        System.exit(0);
    }
}
