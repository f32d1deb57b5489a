package com.fennevik.model.beans;

/**
 * Reply holding one value: {success, message, data: T}.
 */
public class ResponseSBean<T> {

    private boolean success;
    private String message;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
