package com.adventnet.nms.util;

import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.topodb.TopoAPI;

/**
 * Stand-in for the host's API registry: the one PollAPI and the one TopoAPI.
 */
public class NmsUtil {
    private static final PollAPI pollAPI = new PollAPI();
    private static final TopoAPI topoAPI = new TopoAPI();

    public static Object getAPI(String name) {
        switch (name) {
            case "PollAPI":
                return pollAPI;
            case "TopoAPI":
                return topoAPI;
            default:
                return null;
        }
    }
}
