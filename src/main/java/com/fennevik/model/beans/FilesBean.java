/*
 * Holds the files attached to one record as two lists of File entries, pics and others, which are
 * set separately. Each File carries an ID, a relation_id, a path, a time flag, an untyped Opr
 * value and an int type. Nothing here puts an entry into either list, and both lists stay null
 * until their setters run.
 */
package com.fennevik.model.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Both this bean and File implement Serializable, so the lists and any Opr value passed in must
 * also be serializable for Java serialization to succeed.
 */
public class FilesBean implements Serializable{

    private List<File> pics;

    private List<File> others;

    public List<File> getPics() {
        return pics;
    }

    /**
     * Stores the caller's own list, so later changes to that list show through getPics.
     */
    public void setPics(List<File> pics) {
        this.pics = pics;
    }

    public List<File> getOthers() {
        return others;
    }

    public void setOthers(List<File> others) {
        this.others = others;
    }

    public static class File implements Serializable{

        /**
         * ID : 2
         * relation_id : 14
         * FileUrl : /Config/Upload/20150709/1436427810597443.jpg
         * Timeflag : 14364278105974
         * Opr : null
         * type: 1
         */

        private int ID;
        private int relation_id;
        /**
         * In the sample, FileUrl is a relative path with no host, so a caller must supply the host
         * before fetching it.
         */
        private String FileUrl;
        private String Timeflag;
        private Object Opr;
        private int type;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public int getRelation_id() {
            return relation_id;
        }

        public void setRelation_id(int relation_id) {
            this.relation_id = relation_id;
        }

        public String getFileUrl() {
            return FileUrl;
        }

        public void setFileUrl(String FileUrl) {
            this.FileUrl = FileUrl;
        }

        public String getTimeflag() {
            return Timeflag;
        }

        public void setTimeflag(String Timeflag) {
            this.Timeflag = Timeflag;
        }

        public Object getOpr() {
            return Opr;
        }

        public void setOpr(Object Opr) {
            this.Opr = Opr;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

}
