package com.fennevik.model.beans;

/**
 * fileContent reply: message is the preview URL on success, else the error text.
 */
public class DocumentDownloadBean {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }
}
