package com.fennevik.model.beans;

/**
 * An id and its label, shown as one row of a TitleAdapter list.
 */
public class ItemBean {

    private int id;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
