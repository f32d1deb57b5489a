/*
 * Holds one operation or review record. It has ids linking it to a mark, a reviewer and an
 * operation, a state code, two time strings, a description, and a FilesBean of uploaded files.
 * Because the class implements Serializable, the nested FilesBean must be serializable too, and it
 * is.
 */
package com.fennevik.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OperationOrReviewBean implements Serializable{

    /**
     * Id : 1
        mark_id : 15
        operation_date : 2015/8/7 8:59:43
        reviewer_id : 1
        reviewer : user1
        state : 8 // 8运维 //3复查
        review_date : 2015/8/7 8:59:43
        operation_id : 1
        description : fdfdf
     */

    @SerializedName("Id")
    private int id;
    private int mark_id;
    /**
     * Both dates stay as the server's text, so any parsing, ordering or display formatting falls
     * to the caller.
     */
    private String operation_date;//运维时间
    private int reviewer_id;//人id
    private String reviewer;//人姓名
    private int state;// 8运维 //3复查
    private String review_date;//运维或复查时间
    private int operation_id;
    private String description;
    /**
     * The field is named with a capital F, so setFiles can assign it without this; the lowercase
     * parameter does not shadow it.
     */
    private FilesBean Files;//运维上传文件

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOperation_date() {
        return operation_date;
    }

    public void setOperation_date(String operation_date) {
        this.operation_date = operation_date;
    }

    public int getReviewer_id() {
        return reviewer_id;
    }

    public void setReviewer_id(int reviewer_id) {
        this.reviewer_id = reviewer_id;
    }

    public String getReviewer() {
        return reviewer;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMark_id() {
        return mark_id;
    }

    public void setMark_id(int mark_id) {
        this.mark_id = mark_id;
    }

    public String getReview_date() {
        return review_date;
    }

    public void setReview_date(String review_date) {
        this.review_date = review_date;
    }

    public int getOperation_id() {
        return operation_id;
    }

    public void setOperation_id(int operation_id) {
        this.operation_id = operation_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public FilesBean getFiles() {
        return Files;
    }

    public void setFiles(FilesBean files) {
        Files = files;
    }
}
