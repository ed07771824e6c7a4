package com.me.itom.ndm.eum.protocol.restapi.fw;

import com.me.itom.ndm.eum.fw.DCStatusCode;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Stand-in for the host framework's REST API collector: GET url/monitorName with basic
 * authentication. 200 gives a success status and the body as xmlResponse; 401 or 403 a credential
 * failure; an unreachable device a session failure; any other answer no status.
 */
public class DefaultRestApiDataCollector {

    private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    public HashMap collectData(Hashtable config) throws InterruptedException {
        Properties credential = (Properties) config.get("credentialDetails");
        String monitor = URLEncoder.encode((String) config.get("monitorName"), StandardCharsets.UTF_8).replace("+", "%20");
        String user = credential.getProperty("username") + ":" + credential.getProperty("password");
        HashMap<String, String> response = new HashMap<>();
        try {
            HttpResponse<String> answer = client.send(
                    HttpRequest.newBuilder(URI.create(credential.getProperty("url") + "/" + monitor)).timeout(Duration.ofSeconds(10))
                            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8))).build(),
                    HttpResponse.BodyHandlers.ofString());
            if (answer.statusCode() == 200) {
                response.put("status", DCStatusCode.DATA_COLLECTION_SUCCESS.getCode());
                response.put("xmlResponse", answer.body());
            } else if (answer.statusCode() == 401 || answer.statusCode() == 403) {
                response.put("status", DCStatusCode.CREDENTIAL_FAILURE.getCode());
            }
        } catch (IOException e) {
            response.put("status", DCStatusCode.SESSION_FAILURE.getCode());
        }
        return response;
    }
}
