/*
 * Pairs a person's name and department text with two boolean flags, IsSelect and IsSport, both
 * false until their setters are called.
 */
package com.zenbenex.squaredance.bean;

/**我的社团里每个部门的人信息
 */

public class MyClubDepartmentPeopleInfo {
    /**
     * Accessor names keep this field's spelling: getPeopleDepatrment and setPeopleDepatrment.
     */
    private String peopleDepatrment;
    private boolean IsSelect;
    private boolean IsSport;
    private String peopleName;

    public String getPeopleName() {
        return peopleName;
    }

    public void setPeopleName(String peopleName) {
        this.peopleName = peopleName;
    }

    /**
     * Boolean accessors drop the field's Is prefix: isSport and setSport for IsSport, isSelect and
     * setSelect for IsSelect.
     */
    public boolean isSport() {
        return IsSport;
    }

    public void setSport(boolean sport) {
        IsSport = sport;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setSelect(boolean select) {
        IsSelect = select;
    }

    public String getPeopleDepatrment() {
        return peopleDepatrment;
    }

    public void setPeopleDepatrment(String peopleDepatrment) {
        this.peopleDepatrment = peopleDepatrment;
    }
}
