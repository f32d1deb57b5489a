package com.fennevik.model.beans;

import java.util.List;

/**
 * Login reply: the user id and the user's projects.
 */
public class UserBean {

    private int uid;
    private List<ProjectBean> pList;

    public int getUid() {
        return uid;
    }

    public List<ProjectBean> getpList() {
        return pList;
    }

    public void setpList(List<ProjectBean> pList) {
        this.pList = pList;
    }
}
