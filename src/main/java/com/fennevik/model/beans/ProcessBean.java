/*
 * Carries the ids of a task (flow, step, group, instance and its own id) plus the flow and step
 * names, sender and times shown for it. Every field but currStep has only a getter.
 */
package com.fennevik.model.beans;

/**
 * A process task (wait, fs) or one step of its history (wkd). currStep is set on the client.
 */
public class ProcessBean {

    private String id;
    private String flowId;
    private String stepId;
    private String groupId;
    private String instanceId;
    private String flowName;
    private String stepName;
    private String senderName;
    private String senderTime;
    private String completedTime1;
    /**
     * The only field with a setter; false until the client marks the current step.
     */
    private boolean currStep;

    public String getId() {
        return id;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getStepId() {
        return stepId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getFlowName() {
        return flowName;
    }

    public String getStepName() {
        return stepName;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderTime() {
        return senderTime;
    }

    public String getCompletedTime1() {
        return completedTime1;
    }

    public boolean isCurrStep() {
        return currStep;
    }

    public void setCurrStep(boolean currStep) {
        this.currStep = currStep;
    }
}
