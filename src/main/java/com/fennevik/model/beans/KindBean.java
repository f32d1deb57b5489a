/*
 * Plain data holder for one named entry: an int ID, an int ParentID, an int pjid and two untyped
 * fields. It does nothing beyond storing what its setters receive.
 */
package com.fennevik.model.beans;

public class KindBean {

    /**
     * ID : 1
     * ContentName : 设备
     * ParentID : 0
     * pjid : null
     * IsUse : true
     * BimName : 1
     */

    private int ID;
    private String ContentName;
    private int ParentID;
    /**
     * IsUse and BimName are typed Object, so a reader must check the runtime type before treating
     * either one as a boolean or a number.
     */
    private Object IsUse;
    private Object BimName;

    private int pjid;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getContentName() {
        return ContentName;
    }

    public void setContentName(String ContentName) {
        this.ContentName = ContentName;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setParentID(int ParentID) {
        this.ParentID = ParentID;
    }

    public Object getIsUse() {
        return IsUse;
    }

    public void setIsUse(Object IsUse) {
        this.IsUse = IsUse;
    }

    public Object getBimName() {
        return BimName;
    }

    public void setBimName(Object BimName) {
        this.BimName = BimName;
    }

    public int getPjid() {
        return pjid;
    }

    public void setPjid(int pjid) {
        this.pjid = pjid;
    }
}
