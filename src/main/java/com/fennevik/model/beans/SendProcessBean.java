/*
 * Gathers the ids of the task being sent, the sign flag, the comment and the sender id, and nests
 * the send options. Every field has a setter and none a getter.
 */
package com.fennevik.model.beans;

/**
 * Body of flowInstance.
 */
public class SendProcessBean {

    private String flowid;
    private String groupid;
    private String instanceid;
    /**
     * Kept as a String, not a boolean.
     */
    private String issign;
    private String stepid;
    private String taskid;
    private String comment;
    private String sendID;
    /**
     * Nested object holding the send type and chosen next steps, so the body is two levels deep.
     */
    private OptsBean opt;

    public void setFlowid(String flowid) {
        this.flowid = flowid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setInstanceid(String instanceid) {
        this.instanceid = instanceid;
    }

    public void setIssign(String issign) {
        this.issign = issign;
    }

    public void setStepid(String stepid) {
        this.stepid = stepid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSendID(String sendID) {
        this.sendID = sendID;
    }

    public void setOpt(OptsBean opt) {
        this.opt = opt;
    }
}
