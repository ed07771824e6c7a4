package com.adventnet.nms.poll;

/**
 * Stand-in for the host's collected value: one value of a poll for one instance.
 */
public class CollectedInfo {
    private String agent;
    private long time;
    private PolledData polledData;
    private Object value;
    private String instance;

    public void setAgent(String agent) { this.agent = agent; }
    public void setTime(long time) { this.time = time; }

    public void setValue(PolledData polledData, Object value, String instance) {
        this.polledData = polledData;
        this.value = value;
        this.instance = instance;
    }

    public String getAgent() { return agent; }
    public PolledData getPolledData() { return polledData; }
    public Object getValue() { return value; }
    public String getInstance() { return instance; }
}
