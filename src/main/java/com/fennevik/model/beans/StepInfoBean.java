package com.fennevik.model.beans;

/**
 * A step a site can be sent back to (getSteps).
 */
public class StepInfoBean {

    private int code;
    private String name;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
