package com.fennevik.model.beans;

import java.util.List;

/**
 * The opt part of a flowInstance body: the send type and the chosen next steps.
 */
public class OptsBean {

    private String type;
    private List<StepActonBean> steps;

    public void setType(String type) {
        this.type = type;
    }

    public void setSteps(List<StepActonBean> steps) {
        this.steps = steps;
    }
}
