/*
 * Models a reply in three levels: the outer Code, Message and RequestId with a DataBean; the
 * DataBean with a page count, clubprofile text and a list of ResultBean; and each ResultBean
 * naming a Department and holding ListBean rows for people. Beside the reply values, ResultBean
 * and ListBean carry boolean and int flags for selection, move and accept states, with initial
 * values set here and changed only through their setters.
 */
package com.zenbenex.squaredance.bean;

import java.util.List;

/**
 * Description 获取部门人员返回的参数的封装类
 */

public class GetUserListInfo {

    /**
     * An int here, while ListBean also declares a field named Code that is a String; the two are
     * unrelated.
     */
    private int Code;
    private String Message;
    private String RequestId;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String RequestId) {
        this.RequestId = RequestId;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    /**
     * Static nested, so it can be instantiated on its own without an enclosing GetUserListInfo.
     */
    public static class DataBean {

        private int total_page;
        private String clubprofile;
        /**
         * Null until setResult runs; nothing here initialises it to an empty list.
         */
        private List<ResultBean> result;

        public String getClubprofile() {
            return clubprofile;
        }

        public void setClubprofile(String clubprofile) {
            this.clubprofile = clubprofile;
        }

        public int getTotal_page() {
            return total_page;
        }

        public void setTotal_page(int total_page) {
            this.total_page = total_page;
        }

        public List<ResultBean> getResult() {
            return result;
        }

        public void setResult(List<ResultBean> result) {
            this.result = result;
        }

        public static class ResultBean {

            private String Department;
            /**
             * Starts false and is changed by setSelectDepartment and read by isSelectDepartment,
             * with no link to the IsSelect flags of the rows in list.
             */
            private boolean selectDepartment;

            /**
             * Separate from each row's IsCompanyAdmin int; nothing here keeps the two in step.
             */
            private boolean isAdmin = false;
            private boolean isme = false;


            public boolean isSelectDepartment() {
                return selectDepartment;

            }

            public void setSelectDepartment(boolean selectDepartment) {
                this.selectDepartment = selectDepartment;
            }

            public boolean isAdmin() {
                return isAdmin;
            }

            public void setAdmin(boolean admin) {
                isAdmin = admin;
            }

            /**
             * The getter is isme and the setter setIsme, both named after the field isme.
             */
            public boolean isme() {
                return isme;
            }

            public void setIsme(boolean isme) {
                this.isme = isme;
            }

            /**
             * Declared after the accessors but still an ordinary instance field, null until
             * setList runs.
             */
            private List<ListBean> list;

            public String getDepartment() {
                return Department;
            }

            public void setDepartment(String Department) {
                this.Department = Department;
            }


            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            public static class ListBean {
                private boolean IsSelect;
                /**
                 * Three states for isAccept: 0 accepted, 1 refused, 2 default; these differ from
                 * the IsReview codes, where 0 means refused and 1 accepted, so the two ints must
                 * not be compared directly.
                 */
                public static final int PERSONNELINFO_ACCEPT = 0;
                public static final int PERSONNELINFO_REFUSE = 1;
                public static final int PERSONNELINFO_DEFAULT = 2;

                private int Id;
                private String Account;
                private String Name;
                private int Status;
                private String Code;
                private String Company;
                /**
                 * Held on each row as well as on the enclosing ResultBean; nothing here requires
                 * the two Department values to match.
                 */
                private String Department;
                private int IsReview;  //-1未审核 1接受 0 拒绝
                private String CreateTime;
                /**
                 * Initialised to PERSONNELINFO_DEFAULT (2) because an int left at its default 0
                 * would equal PERSONNELINFO_ACCEPT and make every new row look accepted.
                 */
                private int isAccept = PERSONNELINFO_DEFAULT;
                private int IsCompanyAdmin;  //0-普通用户  1-社团管理员

                /**
                 * Starts false and changes only through setIsmove.
                 */
                private boolean ismove = false;

                public int getIsAccept() {
                    return isAccept;
                }

                public void setIsAccept(int isAccept) {
                    this.isAccept = isAccept;
                }

                public boolean isIsmove() {
                    return ismove;
                }

                public void setIsmove(boolean ismove) {
                    this.ismove = ismove;
                }

                /**
                 * Two accessor pairs share IsSelect, isIsSelect/setIsSelect here and
                 * isSelect/setSelect below, so a write through either pair is seen by both
                 * getters.
                 */
                public boolean isIsSelect() {
                    return IsSelect;
                }

                public void setIsSelect(boolean select) {
                    IsSelect = select;
                }

                /**
                 * The field's rule allows 0 or 1, but setIsCompanyAdmin stores any int unchecked.
                 */
                public int getIsCompanyAdmin() {
                    return IsCompanyAdmin;
                }

                public void setIsCompanyAdmin(int isCompanyAdmin) {
                    IsCompanyAdmin = isCompanyAdmin;
                }

                public boolean isSelect() {
                    return IsSelect;
                }

                public void setSelect(boolean select) {
                    IsSelect = select;
                }

                public int getId() {
                    return Id;
                }

                public void setId(int Id) {
                    this.Id = Id;
                }

                public String getAccount() {
                    return Account;
                }

                public void setAccount(String Account) {
                    this.Account = Account;
                }

                public String getName() {
                    return Name;
                }

                public void setName(String Name) {
                    this.Name = Name;
                }

                public int getStatus() {
                    return Status;
                }

                public void setStatus(int Status) {
                    this.Status = Status;
                }

                public String getCode() {
                    return Code;
                }

                public void setCode(String Code) {
                    this.Code = Code;
                }

                public String getCompany() {
                    return Company;
                }

                public void setCompany(String Company) {
                    this.Company = Company;
                }

                public String getDepartment() {
                    return Department;
                }

                public void setDepartment(String Department) {
                    this.Department = Department;
                }

                public int getIsReview() {
                    return IsReview;
                }

                public void setIsReview(int IsReview) {
                    this.IsReview = IsReview;
                }

                public String getCreateTime() {
                    return CreateTime;
                }

                public void setCreateTime(String CreateTime) {
                    this.CreateTime = CreateTime;
                }
            }
        }
    }
}
