/*
 * Describes one workflow step choice. It holds the CstepBean with the step's settings and buttons,
 * a member string, a defaultName kept as raw JSON, a list of ContactBean entries and a local
 * isCheck flag that starts false. In the sample above, default_name arrives as an object, an empty
 * array or an empty string, and a JsonElement can hold all three shapes. StepActonBean uses the
 * same CstepBean type, next to a member string and a Map of defaults.
 */
package com.fennevik.model.beans;

import com.google.gson.JsonElement;

import java.util.List;

/*
* [
"{"step":{"name":"后期","role":1,"option":{"defaultAccept":false,"needChoosePerson":true}},"default_name":{"proc1":"8"},"code":21}",
"{"step":{"name":"整改/复查","role":1,"option":{"defaultAccept":false,"needChoosePerson":true}},"default_name":[],"code":20}",
"{"step":{"name":"整改验收","role":1,"option":{"defaultAccept":false,"needChoosePerson":true}},"default_name":"","code":23}",
"{"step":{"name":"PMCS总工","role":1,"option":{"defaultAccept":false,"needChoosePerson":true}},"default_name":[],"code":17}",
"{"step":{"name":"PMCS自检","role":1,"option":{"defaultAccept":false,"needChoosePerson":true}},"default_name":[],"code":16}",
"{"step":{"name":"PMCS负责人","role":1,"option":{"defaultAccept":false,"needChoosePerson":true}},"default_name":[],"code":14}"]
*/

public class StepBean {

    private CstepBean cstep;
    private String member;
    /**
     * Callers must test isJsonObject, isJsonArray or isJsonPrimitive before reading it, and it is
     * null if never set. For example, an empty array and an object with one proc1 entry both fit
     * here, but only the object has a key to look up.
     */
    private JsonElement defaultName;

    /**
     * Does not appear in the sample and stays null until setContacts is called.
     */
    private List<ContactBean> contacts;
    /**
     * Not part of the sample payload, so it keeps false until setCheck runs. Because the getter is
     * named isCheck, bean tools see a property called check.
     */
    private boolean isCheck = false;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public CstepBean getCstep() {
        return cstep;
    }

    public void setCstep(CstepBean cstepBean) {
        this.cstep = cstepBean;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public JsonElement getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(JsonElement defaultName) {
        this.defaultName = defaultName;
    }

    public List<ContactBean> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactBean> contacts) {
        this.contacts = contacts;
    }

    /**
     * Static, so a CstepBean can be built or parsed without an enclosing StepBean. Its capitalised
     * fields mirror the values noted beside them.
     */
    public static class CstepBean {
        /**
         * Archives, ExpiredPrompt, OpinionDisplay and SignatureType are primitive ints, so an
         * unset value reads as 0 rather than null.
         */
        private int Archives;//: 0,
        private String ArchivesParams;//: ""
        /**
         * Behavior, Event, FieldStatus and Forms are typed Object, so their contents must be
         * type-checked before use.
         */
        private Object Behavior;//: null,
        private Object Event;//: null,
        private int ExpiredPrompt;//: 0,
        private Object FieldStatus;//: null,
        private Object Forms;//: null,
        /**
         * LimitTime, OtherTime, WorkTime and the two positions are doubles, so whole numbers such
         * as the noted 4 and 184 print as 4.0 and 184.0.
         */
        private double LimitTime;//: 4,
        private String Name;//: "施工维修提交",
        private String Note;//: "不同意不通过,同意施工维修提交到资料提交",
        private int OpinionDisplay;//: 0,
        private double OtherTime;//: 4
        private double Position_x;//: 184,
        private double Position_y;//: 84,
        private int SignatureType;//: 1,
        /**
         * SubFlowID and ID are Strings even where the noted value is a bare number, so compare
         * them with equals, not as ints.
         */
        private String SubFlowID;//: 0,
        private String Type;//: "",
        private double WorkTime;//: 8,
        private String ID;//:3"
        /**
         * Returned as stored, with no sorting, and null when never set.
         */
        private List<ButtonsBean> Buttons;//: [{

        public int getArchives() {
            return Archives;
        }

        public void setArchives(int archives) {
            Archives = archives;
        }

        public String getArchivesParams() {
            return ArchivesParams;
        }

        public void setArchivesParams(String archivesParams) {
            ArchivesParams = archivesParams;
        }

        public Object getBehavior() {
            return Behavior;
        }

        public void setBehavior(Object behavior) {
            Behavior = behavior;
        }

        public Object getEvent() {
            return Event;
        }

        public void setEvent(Object event) {
            Event = event;
        }

        public int getExpiredPrompt() {
            return ExpiredPrompt;
        }

        public void setExpiredPrompt(int expiredPrompt) {
            ExpiredPrompt = expiredPrompt;
        }

        public Object getFieldStatus() {
            return FieldStatus;
        }

        public void setFieldStatus(Object fieldStatus) {
            FieldStatus = fieldStatus;
        }

        public Object getForms() {
            return Forms;
        }

        public void setForms(Object forms) {
            Forms = forms;
        }

        public double getLimitTime() {
            return LimitTime;
        }

        public void setLimitTime(double limitTime) {
            LimitTime = limitTime;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getNote() {
            return Note;
        }

        public void setNote(String note) {
            Note = note;
        }

        public int getOpinionDisplay() {
            return OpinionDisplay;
        }

        public void setOpinionDisplay(int opinionDisplay) {
            OpinionDisplay = opinionDisplay;
        }

        public double getOtherTime() {
            return OtherTime;
        }

        public void setOtherTime(double otherTime) {
            OtherTime = otherTime;
        }

        public double getPosition_x() {
            return Position_x;
        }

        public void setPosition_x(double position_x) {
            Position_x = position_x;
        }

        public double getPosition_y() {
            return Position_y;
        }

        public void setPosition_y(double position_y) {
            Position_y = position_y;
        }

        public int getSignatureType() {
            return SignatureType;
        }

        public void setSignatureType(int signatureType) {
            SignatureType = signatureType;
        }

        public String getSubFlowID() {
            return SubFlowID;
        }

        public void setSubFlowID(String subFlowID) {
            SubFlowID = subFlowID;
        }

        public String getType() {
            return Type;
        }

        public void setType(String type) {
            Type = type;
        }

        public double getWorkTime() {
            return WorkTime;
        }

        public void setWorkTime(double workTime) {
            WorkTime = workTime;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public List<ButtonsBean> getButtons() {
            return Buttons;
        }

        public void setButtons(List<ButtonsBean> buttons) {
            Buttons = buttons;
        }

        /**
         * Static nested entry for one button: a string ID, a Note and an int Sort.
         */
        public static class ButtonsBean {

            /**
             * ID : 1
             * Note : 同意
             * Sort : 40
             */
            private String ID;
            private String Note;
            /**
             * Nothing here orders buttons by Sort, so code that lists them in that order must sort
             * the list itself, for example putting Sort 10 before Sort 40.
             */
            private int Sort;

            public String getID() {
                return ID;
            }

            public void setID(String ID) {
                this.ID = ID;
            }

            public String getNote() {
                return Note;
            }

            public void setNote(String Note) {
                this.Note = Note;
            }

            public int getSort() {
                return Sort;
            }

            public void setSort(int Sort) {
                this.Sort = Sort;
            }
        }
    }
}
