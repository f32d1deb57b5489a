package com.fennevik.model.beans;

/**
 * A person who can take a site's next step. selected is kept on the client.
 */
public class SitePersonBean {

    private int ID;
    private String Name;
    private boolean selected;

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
