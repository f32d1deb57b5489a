package com.fennevik.model.beans;

/**
 * One past step of a site. last is set on the client for the final entry.
 */
public class HistoryStepBean {

    private String name;
    private String create_time;
    private String sponsor;
    private String processor;
    private String message;
    private FilesBean files;
    private boolean last;

    public String getName() {
        return name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getProcessor() {
        return processor;
    }

    public String getMessage() {
        return message;
    }

    public FilesBean getFiles() {
        return files;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
