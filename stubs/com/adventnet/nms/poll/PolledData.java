package com.adventnet.nms.poll;

/**
 * Stand-in for the host's poll: keeps the fields the conf module sets and reads. The numeric type
 * is 0 unless the host sets it.
 */
public class PolledData {
    private long id;
    private String name;
    private String agent;
    private String parentObj;
    private String dnsName;
    private String policyName;
    private String oid;
    private String protocol;
    private boolean active;
    private String groupName;
    private int period;
    private long timeVal;
    private long lastTimeValue;
    private String reportingServer;
    private int numericType;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAgent() { return agent; }
    public void setAgent(String agent) { this.agent = agent; }
    public String getParentObj() { return parentObj; }
    public void setParentObj(String parentObj) { this.parentObj = parentObj; }
    public void setDnsName(String dnsName) { this.dnsName = dnsName; }
    public void setPolicyName(String policyName) { this.policyName = policyName; }
    public void setOid(String oid) { this.oid = oid; }
    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }
    public void setActive(boolean active) { this.active = active; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public int getPeriod() { return period; }
    public void setPeriod(int period) { this.period = period; }
    public long getTimeVal() { return timeVal; }
    public void setTimeVal(long timeVal) { this.timeVal = timeVal; }
    public long getLastTimeValue() { return lastTimeValue; }
    public void setLastTimeValue(long lastTimeValue) { this.lastTimeValue = lastTimeValue; }
    public String getReportingServer() { return reportingServer; }
    public void setReportingServer(String reportingServer) { this.reportingServer = reportingServer; }
    public int getNumericType() { return numericType; }
    public void setNumericType(int numericType) { this.numericType = numericType; }
}
