package com.fennevik.model.beans;

/**
 * A contact of the project. title marks a department heading row and selected a picked
 * contact; both are kept on the client. Contacts sort by department.
 */
public class ContactBean implements Comparable<ContactBean> {

    private String flowUID;
    private String dpartName;
    private int department;
    private String name;
    private String telephone;
    private boolean title;
    private boolean selected;

    public String getFlowUID() {
        return flowUID;
    }

    public String getDpartName() {
        return dpartName;
    }

    public void setDpartName(String dpartName) {
        this.dpartName = dpartName;
    }

    public int getDepartment() {
        return department;
    }

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(ContactBean another) {
        return department < another.department ? -1 : (department == another.department ? 0 : 1);
    }
}
