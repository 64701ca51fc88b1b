/*
 * Holds an envelope of an int flag, two Object error fields and a list of DataBean records.
 * DataBean has the nine fields of P01TobeAuthUpBean.DataBean plus five more Strings: publickey,
 * authuserid, keyid, commonkey and signkey. All fourteen DataBean members are set and read through
 * plain accessors with no validation, conversion or link between fields, so none of the value
 * codes in the class comment are enforced here.
 */
package com.calretor.bean;

import java.util.List;

/**
 *   mdtype                               授权通行方式： 0表示普通公开；2表示单授权，没有停车功能；3表示需要停车功能的，附带有地库授权；4表示全功能编程卡，无条件停车功能。他们支置也分别是0，2，3，4,
 *   要配置停车功能仅mtype值为3 即可--  mtype取1 表示为安全码开门
 *   MRole = > array('0', '1', '2', '3', '4', '5', '6', '7', '8', '9') 角色
 *    	1 备用 2 租客(个人添加租客)  04 租客(手机号添加房主) 3 房东(个人添加下级) 5公共管理员（物业） 6楼层经理  7 工程维护 8保洁人 9访客。 10通行测试
 *   mnum              手机号
 *   授权新方式-新-----
 * 输入:租期开始日期--租期结束日期
 * 有效时间周期类型：0表示固定 类型；1表示按周类型；2表示按月类型；3表示按年类型
 *有效时间周期值： 对于3来说表示周期值为1，周期时间为 MStartDay 的月几号
 */
public class TmTobeAuthBean {

    /**
     * Defaults to 0 when the value is never set.
     */
    private int isSuccess;
    /**
     * Typed Object, so it can hold any value or null; cast it or guard against null before using
     * it as text.
     */
    private Object errorCode;
    private Object errorDesc;
    /**
     * Null until set, and the getter returns this same list, not a copy.
     */
    private List<DataBean> data;

    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    public Object getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Object errorCode) {
        this.errorCode = errorCode;
    }

    public Object getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(Object errorDesc) {
        this.errorDesc = errorDesc;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Because mdtype, mrole and dcycletype are Strings, checking them against numeric codes must
     * compare text, as in "3".equals(mdtype), not an int test. Text matching is also exact, so
     * "04".equals("4") is false.
     */
    public static class DataBean {

        private int id;
        private String did;
        private String mdnum;
        private String mdtype;
        /**
         * Nothing ties dcycletype to dcycletime: each is stored independently, and no format check
         * links a cycle type to its time value.
         */
        private String dcycletype;
        private String dcycletime;
        /**
         * dstart and dend are plain Strings with no check that one precedes the other or that
         * either is present.
         */
        private String dstart;
        private String dend;
        private String mrole;
        /**
         * These five fields have no counterpart in P01TobeAuthUpBean.DataBean, so copying a record
         * from this type into that one drops them.
         */
        private String publickey;
        private String authuserid;
        private String keyid;
        private String commonkey;
        private String signkey;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getDid() {
            return did;
        }

        public void setMdnum(String mdnum) {
            this.mdnum = mdnum;
        }

        public String getMdnum() {
            return mdnum;
        }

        public void setMdtype(String mdtype) {
            this.mdtype = mdtype;
        }

        public String getMdtype() {
            return mdtype;
        }

        public void setDcycletype(String dcycletype) {
            this.dcycletype = dcycletype;
        }

        public String getDcycletype() {
            return dcycletype;
        }

        public void setDcycletime(String dcycletime) {
            this.dcycletime = dcycletime;
        }

        public String getDcycletime() {
            return dcycletime;
        }

        public void setDstart(String dstart) {
            this.dstart = dstart;
        }

        public String getDstart() {
            return dstart;
        }

        public void setDend(String dend) {
            this.dend = dend;
        }

        public String getDend() {
            return dend;
        }

        public void setMrole(String mrole) {
            this.mrole = mrole;
        }

        public String getMrole() {
            return mrole;
        }

        public void setPublickey(String publickey) {
            this.publickey = publickey;
        }

        public String getPublickey() {
            return publickey;
        }

        public void setAuthuserid(String authuserid) {
            this.authuserid = authuserid;
        }

        public String getAuthuserid() {
            return authuserid;
        }

        public void setKeyid(String keyid) {
            this.keyid = keyid;
        }

        public String getKeyid() {
            return keyid;
        }

        public void setCommonkey(String commonkey) {
            this.commonkey = commonkey;
        }

        public String getCommonkey() {
            return commonkey;
        }

        public void setSignkey(String signkey) {
            this.signkey = signkey;
        }

        public String getSignkey() {
            return signkey;
        }
    }
}
