/*
 * Pairs a department name with a selection flag that starts false and changes only through
 * setSelectDepartment.
 */
package com.zenbenex.squaredance.bean;

/**我的社团的部门
 */

public class MyClubDepartmentInfo {
    private String departmentName;
    /**
     * Read through isSelectDepartment, following the boolean is-prefix convention.
     */
    private boolean selectDepartment;

    public boolean isSelectDepartment() {
        return selectDepartment;
    }

    public void setSelectDepartment(boolean selectDepartment) {
        this.selectDepartment = selectDepartment;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }
}
