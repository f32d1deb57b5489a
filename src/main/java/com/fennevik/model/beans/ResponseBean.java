/*
 * Typed list reply read through getters only; T fixes the element type of data, and total is an
 * int kept beside the list.
 */
package com.fennevik.model.beans;

import java.util.List;

/**
 * Reply holding a list: {success, message, data: [T], total}.
 */
public class ResponseBean<T> {

    private boolean success;
    private String message;
    private List<T> data;
    private int total;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }
}
