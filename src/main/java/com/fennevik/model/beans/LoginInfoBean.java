/*
 * Holds one saved login: username, password and server address, plus whether it is the default
 * entry. id has only a setter, so nothing in this class reads it back.
 */
package com.fennevik.model.beans;

/**
 * One saved login (a row of the local user table).
 */
public class LoginInfoBean {

    private int id;
    private String username;
    private String password;
    private String address;
    /**
     * Marks the login chosen by default among the saved ones; read through isDefault().
     */
    private boolean isDefault;

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
