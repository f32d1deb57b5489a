package com.fennevik.model.beans;

/**
 * One project of the signed-in user, from the pList of the login reply.
 */
public class ProjectBean {

    private String pid;
    private String pname;

    public String getPid() {
        return pid;
    }

    public String getPname() {
        return pname;
    }
}
