/*
 * Holds one model entry: text fields mFileName, pName, floorName, category and modelUrl, an int
 * pID, and two boolean flags that start false.
 */
package com.fennevik.model.beans;

/**
 * 首页3D模型数据
 */

public class ModelBean {

    private String mFileName;
    private String pName;
    private String floorName;
    private String category;
    private String modelUrl;
    private int pID;
    /**
     * The boolean accessors drop the is prefix, so getter-based bean tools see the properties
     * downLoaded and selected, while anything that reads fields directly sees isDownLoaded and
     * isSelected.
     */
    private boolean isDownLoaded;
    private boolean isSelected;

    /**
     * The accessors keep the lower-case one-letter prefix, as in getmFileName, so property-based
     * mapping yields mFileName rather than MFileName.
     */
    public String getmFileName() {
        return mFileName;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public void setModelUrl(String modelUrl) {
        this.modelUrl = modelUrl;
    }

    public int getpID() {
        return pID;
    }

    public void setpID(int pID) {
        this.pID = pID;
    }

    public boolean isDownLoaded() {
        return isDownLoaded;
    }

    public void setDownLoaded(boolean isDownLoaded) {
        this.isDownLoaded = isDownLoaded;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
