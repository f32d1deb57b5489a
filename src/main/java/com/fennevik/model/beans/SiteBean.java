/*
 * Holds one list item: ids for place, project, operator, model and template, a description, kind
 * values, an add time, a level, a deadline, an author, attached FilesBean files, floor data and a
 * step record. The nested StepBean records the step's code, time and processor. It wraps a
 * StepBean1 with a name and a role, which in turn wraps an Option with two flags and a
 * processor_id. Every level implements Serializable, so the whole tree, files included, can go
 * through Java serialization.
 */
package com.fennevik.model.beans;

import java.io.Serializable;

/**
 * 现场管理列表数据
 */

public class SiteBean implements Serializable{

    /**
     * ID : 14
     * PlaceId : 55
     * ProjectId : 2
     * Opr : 6450
     * PositionX : null
     * PositionY : null
     * PositionZ : null
     * Dsc : asdawasdad
     * Icon : null
     * Status : null
     * Kind : 4&2
     * Kind1 : null
     * Addtime : 2015/7/3 15:46:42
     * kind_param : []
     * ModelId : null
     * LinkMan : null
     * PositionGpsX : null
     * PositionGpsY : null
     * elementid : null
     */

    private int ID;
    /**
     * PlaceId, ProjectId and Opr are primitive ints, so an unset value reads as 0 and cannot be
     * told apart from a real 0.
     */
    private int PlaceId;
    private int ProjectId;
    private int Opr;
    /**
     * The three positions, Icon, LinkMan and both GPS values are typed Object, so each must be
     * type-checked and cast before any arithmetic or display.
     */
    private Object PositionX;
    private Object PositionY;
    private Object PositionZ;
    private String Dsc;
    private Object Icon;
    /**
     * Kind is an int while Kind1 is a String, and neither is parsed or split here.
     */
    private int Kind;
    private String Kind1;
    /**
     * Addtime and deadline stay as text, so parsing them, ordering them or comparing them with the
     * current time is up to callers.
     */
    private String Addtime;

    /**
     * Inside this class the type here is the nested SiteBean.StepBean, which shadows the top-level
     * StepBean of the same package. It therefore holds code, time and processor data, not a
     * CstepBean.
     */
    private StepBean step;

    /**
     * Like operator_id, ModelId is a primitive and cannot hold null, so an absent value becomes 0.
     */
    private int ModelId;
    private Object LinkMan;
    private Object PositionGpsX;
    private Object PositionGpsY;
    private String elementid;
    private Object multiple_infomation;

    private int level;//等级

    private String deadline;

    private int operator_id;
    private String author;

    /**
     * Uses the same FilesBean type as OperationOrReviewBean, and that type must stay serializable
     * for this bean to serialize.
     */
    private FilesBean files;

    /**
     * floorid is a String while floorname is an Object, so the two cannot be handled alike without
     * a type check.
     */
    private String floorid;
    private Object floorname;

    /**
     * TemplateId is an int and template is a String; no link between them is kept here, so setting
     * one leaves the other unchanged.
     */
    private int TemplateId;
    private String template;

    /**
     * Static and serializable, so when a SiteBean is serialized its step goes with it, followed by
     * the StepBean1 and Option inside it.
     */
    public static class StepBean implements Serializable {
        /**
         * code : 1
         * create_time : 2017-05-12 11:45:31
         * processor :
         * step : {"name":"指派","role":2,"option":{"needChoosePerson":false,"defaultAccept":true,"processor_id":0}}
         */

        private int code;// 1 验收 2 三关 3 巡视 10 整改指派 20 整改复查 11 运维 21 运维复查
        /**
         * Kept as plain text in the sample's date-time form and not parsed here.
         */
        private String create_time;
        private String processor;
        /**
         * Named step like the outer field, but typed StepBean1, which adds name, role and option.
         */
        private StepBean1 step;
        /**
         * A processor_id exists both here and inside Option; the two are stored separately and
         * nothing here keeps them equal.
         */
        private int processor_id;

        public int getProcessor_id() {
            return processor_id;
        }

        public void setProcessor_id(int processor_id) {
            this.processor_id = processor_id;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getProcessor() {
            return processor;
        }

        public void setProcessor(String processor) {
            this.processor = processor;
        }

        public StepBean1 getStep() {
            return step;
        }

        public void setStep(StepBean1 step) {
            this.step = step;
        }

        /**
         * Static nested class inside StepBean; serializing a StepBean also writes this object and
         * its Option.
         */
        public static class StepBean1 implements Serializable {
            /**
             * name : 指派
             * role : 2
             * option : {"needChoosePerson":false,"defaultAccept":true,"processor_id":0}
             */

            private String name;
            private int role;
            private Option option;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getRole() {
                return role;
            }

            public void setRole(int role) {
                this.role = role;
            }

            public Option getOption() {
                return option;
            }

            public void setOption(Option option) {
                this.option = option;
            }

            /**
             * Option is an inner class, not a static one, so each instance keeps a hidden
             * reference to the StepBean1 that created it. Code must write stepBean1.new Option()
             * to build one, and serializing an Option also writes that enclosing StepBean1.
             */
            public class Option implements Serializable {
                /**
                 * needChoosePerson : false
                 * defaultAccept : true
                 * processor_id : 0
                 */

                private boolean needChoosePerson;
                /**
                 * Both flags start false by Java default, so an absent needChoosePerson or
                 * defaultAccept reads as false.
                 */
                private boolean defaultAccept;
                private int processor_id;

                public boolean isNeedChoosePerson() {
                    return needChoosePerson;
                }

                public void setNeedChoosePerson(boolean needChoosePerson) {
                    this.needChoosePerson = needChoosePerson;
                }

                public boolean isDefaultAccept() {
                    return defaultAccept;
                }

                public void setDefaultAccept(boolean defaultAccept) {
                    this.defaultAccept = defaultAccept;
                }

                public int getProcessor_id() {
                    return processor_id;
                }

                public void setProcessor_id(int processor_id) {
                    this.processor_id = processor_id;
                }
            }
        }
    }

    /**
     * Returns the stored step object itself, so changes made through it alter this SiteBean.
     */
    public StepBean getStep() {
        return step;
    }

    public void setStep(StepBean step) {
        this.step = step;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getPlaceId() {
        return PlaceId;
    }

    public void setPlaceId(int PlaceId) {
        this.PlaceId = PlaceId;
    }

    public int getProjectId() {
        return ProjectId;
    }

    public void setProjectId(int ProjectId) {
        this.ProjectId = ProjectId;
    }

    public int getOpr() {
        return Opr;
    }

    public void setOpr(int Opr) {
        this.Opr = Opr;
    }

    public Object getPositionX() {
        return PositionX;
    }

    public void setPositionX(Object PositionX) {
        this.PositionX = PositionX;
    }

    public Object getPositionY() {
        return PositionY;
    }

    public void setPositionY(Object PositionY) {
        this.PositionY = PositionY;
    }

    public Object getPositionZ() {
        return PositionZ;
    }

    public void setPositionZ(Object PositionZ) {
        this.PositionZ = PositionZ;
    }

    public String getDsc() {
        return Dsc;
    }

    public void setDsc(String Dsc) {
        this.Dsc = Dsc;
    }

    public Object getIcon() {
        return Icon;
    }

    public void setIcon(Object Icon) {
        this.Icon = Icon;
    }

    public int getKind() {
        return Kind;
    }

    public void setKind(int Kind) {
        this.Kind = Kind;
    }

    public String getKind1() {
        return Kind1;
    }

    public void setKind1(String Kind1) {
        this.Kind1 = Kind1;
    }

    public String getAddtime() {
        return Addtime;
    }

    public void setAddtime(String AddTime) {
        this.Addtime = AddTime;
    }

    public int getModelId() {
        return ModelId;
    }

    public void setModelId(int ModelId) {
        this.ModelId = ModelId;
    }

    public Object getLinkMan() {
        return LinkMan;
    }

    public void setLinkMan(Object LinkMan) {
        this.LinkMan = LinkMan;
    }

    public Object getPositionGpsX() {
        return PositionGpsX;
    }

    public void setPositionGpsX(Object PositionGpsX) {
        this.PositionGpsX = PositionGpsX;
    }

    public Object getPositionGpsY() {
        return PositionGpsY;
    }

    public void setPositionGpsY(Object PositionGpsY) {
        this.PositionGpsY = PositionGpsY;
    }

    public String getElementid() {
        return elementid;
    }

    public void setElementid(String elementid) {
        this.elementid = elementid;
    }

    public Object getMultiple_infomation() {
        return multiple_infomation;
    }

    public void setMultiple_infomation(Object multiple_infomation) {
        this.multiple_infomation = multiple_infomation;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public int getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(int operator_id) {
        this.operator_id = operator_id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public FilesBean getFiles() {
        return files;
    }

    public void setFiles(FilesBean files) {
        this.files = files;
    }

    public String getFloorid() {
        return floorid;
    }

    public void setFloorid(String floorid) {
        this.floorid = floorid;
    }

    public Object getFloorname() {
        return floorname;
    }

    public void setFloorname(Object floorname) {
        this.floorname = floorname;
    }

    public int getTemplateId() {
        return TemplateId;
    }

    /**
     * Assigns without this because the lowercase parameter does not shadow TemplateId.
     */
    public void setTemplateId(int templateId) {
        TemplateId = templateId;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
