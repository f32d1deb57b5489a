/*
 * Holds the five ids of a task (flow, step, group, instance and task), set one by one through
 * setters; it has no getters, so nothing in this class reads them back.
 */
package com.fennevik.model.beans;

/**
 * Body of flowInitBase.
 */
public class ProcessInitBean {

    private String flowid;
    private String stepid;
    private String groupid;
    private String instanceid;
    private String taskid;

    public void setFlowid(String flowid) {
        this.flowid = flowid;
    }

    public void setStepid(String stepid) {
        this.stepid = stepid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setInstanceid(String instanceid) {
        this.instanceid = instanceid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }
}
