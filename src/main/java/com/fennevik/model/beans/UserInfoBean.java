package com.fennevik.model.beans;

/**
 * User details from GetUserinfo; a departmentrole of 1 may break a site's step.
 */
public class UserInfoBean {

    private int departmentrole;

    public int getDepartmentrole() {
        return departmentrole;
    }
}
