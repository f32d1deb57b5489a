/*
 * Carries the parts of one chosen submit step: a map of default names, a fixed member string, and
 * the chosen step's CstepBean type taken from StepBean.
 */
package com.fennevik.model.beans;

import java.util.Map;

/**
 * 自定义的提交步骤操作数据类
 */

public class StepActonBean {
    /**
     * Unlike StepBean's JsonElement, this Map can hold only the key-to-value shape, so an array
     * form or a plain string form has no direct counterpart here.
     */
    private Map<String,String> defaultName;//默认的人
    private String member;//固定相应人
    private StepBean.CstepBean cstep;//具体选择步骤

    public StepBean.CstepBean getCstep() {
        return cstep;
    }

    public void setCstep(StepBean.CstepBean cstep) {
        this.cstep = cstep;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public Map<String, String> getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(Map<String, String> defaultName) {
        this.defaultName = defaultName;
    }
}
