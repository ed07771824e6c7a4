/*
 * Holds one poll definition whose agent, parentObj and reportServer start as keys that are
 * resolved against collected data before a PolledData is registered through PollAPI. setValues
 * overwrites these fields in place, so resolving a clone keeps this instance usable as a template,
 * while a second setValues on the same object would look up the already resolved values as keys.
 */
package com.me.itom.ndm.conf.config;

import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PollMgr;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;
import com.me.itom.ndm.conf.ConfConstants;

import java.util.HashMap;
import java.util.logging.Level;

public class PdConfig {
    private String name;
    private String agent;
    private String timeValue;
    private String policyName;
    private String protocol;
    private String groupName;
    /**
     * Defaults to "true"; clone copies it separately because the constructor does not take it.
     */
    private String active = "true";
    private String parentObj;
    private String reportServer;

    public PdConfig(String name, String agent, String timeValue, String policyName, String protocol, String groupName, String parentObj, String reportServer) {
        this.name = name;
        this.agent = agent;
        this.timeValue = timeValue;
        this.policyName = policyName;
        this.protocol = protocol;
        this.groupName = groupName;
        this.parentObj = parentObj;
        this.reportServer = reportServer;
    }

    @Override
    public PdConfig clone() {
        PdConfig pd = new PdConfig(this.name, this.agent, this.timeValue, this.policyName, this.protocol, this.groupName, this.parentObj, this.reportServer);
        pd.setActive(this.active);
        return pd;
    }

    public void setActive(String active){
        this.active = active;
    }

    public void setValues(HashMap<String, String> data){
        // The agent field is used as a key into data, and an absent key makes agent null. Example:
        // agent "host" with data {host=dev1} gives agent dev1, and with parentObj "parent" missing
        // from data, parentObj also becomes dev1.
        String agentValue = data.get(this.agent);
        this.agent = agentValue;
        // parentObj and reportServer take their mapped value when their key is present and
        // otherwise fall back to the resolved agent.
        this.parentObj = data.getOrDefault(this.parentObj, agentValue);
        this.reportServer = data.getOrDefault(this.reportServer, agentValue);
    }

    /**
     * Returns false when adding the poll fails, such as for a non-numeric timeValue; the failure is
     * logged.
     */
    public boolean addPolleddata(){
        try {
            PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
            PolledData pd = new PolledData();
            pd.setAgent(this.agent);
            pd.setParentObj(this.parentObj);
            pd.setDnsName(this.agent);
            pd.setName(this.name);
            pd.setPolicyName(this.policyName);
            pd.setOid("2.2.1.16");
            // A new id is fetched from PollMgr on every call rather than stored in this object.
            pd.setId(PollMgr.getNextPollId());
            pd.setProtocol(this.protocol);
            pd.setActive(true);
            pd.setGroupName(this.groupName);
            // timeValue becomes the poll period, and the first poll is set for 5*60*1000 = 300000
            // ms, five minutes, after the current time.
            pd.setPeriod(Integer.parseInt(this.timeValue));
            pd.setTimeVal(System.currentTimeMillis()+(5*60*1000L));
            pd.setReportingServer(this.reportServer);
            pollAPI.addPoll(pd);
        } catch (Exception e) {
            ConfConstants.LOGERR.log(Level.SEVERE, "PdConfig.addPolleddata() :: Exception while adding polled data ", e);
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "PdConfig{" +
                "name='" + name + '\'' +
                ", agent='" + agent + '\'' +
                ", timeValue='" + timeValue + '\'' +
                ", policyName='" + policyName + '\'' +
                ", protocol='" + protocol + '\'' +
                ", groupName='" + groupName + '\'' +
                ", parentObj='" + parentObj + '\'' +
                ", active='" + active + '\'' +
                ", reportServer='" + reportServer + '\'' +
                '}';
    }
}
