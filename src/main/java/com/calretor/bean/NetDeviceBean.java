/*
 * Holds one parsed device-list response: an envelope with an int success flag, two loosely typed
 * error values and a list of nested DataBean records. Each record carries many device, member and
 * share fields, plus position, isOpen and glockShowUI. Through MultiItemEntity, each record
 * reports its dtype as its item type, so a multi-item adapter from the same library can pick a
 * layout per record. Every member is a plain field read and written through a getter/setter pair,
 * with no validation, copying or derived values. Both classes are Serializable, so a populated
 * envelope can go through Java serialization with its list.
 */
package com.calretor.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * No constructor is declared, so the implicit no-arg one leaves isSuccess at 0 and the other three
 * fields null until their setters run.
 */
public class NetDeviceBean implements Serializable {

    /**
     * A plain int, so a bean that was never populated reads 0 here, and a caller can't tell an
     * absent value from a real 0.
     */
    private int isSuccess;
    /**
     * Typed as Object, like errorDesc, so any assigned value is kept as is (text, a number or
     * null), and callers must check its runtime type before casting.
     */
    private Object errorCode;
    private Object errorDesc;
    /**
     * Java serialization of the envelope works only if the list implementation and every element
     * are serializable; DataBean declares Serializable for that reason.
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

    /**
     * Returns the stored list itself, not a copy, or null if setData never ran, so callers should
     * null-check before iterating and should expect their changes to show through this bean.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * Keeps the caller's reference directly, so later changes the caller makes to that list appear
     * here too.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One device record. Besides Serializable it implements MultiItemEntity, whose getItemType
     * result lets the library's multi-item adapters choose a view type for each row.
     */
    public static class DataBean implements Serializable,MultiItemEntity {

        /**
         * Every int field in this record reads 0 until set and every String field reads null, so 0
         * and null are the only way to detect an unset value.
         */
        private int id;
        private String mid;
        private String dname;
        private int dnormalopen;
        private String dmac;
        /**
         * The Object-typed fields, this one included, accept any value unchanged; reading one as a
         * number or text needs an instanceof check or conversion first.
         */
        private Object ddisconnectedtime;
        private Object dstarttime;
        private int dmute;
        private Object dfactoryid;
        private Object dcurstatus;
        private Object ext3;
        private Object ext2;
        private Object ext1;
        private Object dpower;
        private String dext1;
        private String dhost;
        private Object dauth;
        private String dcycletime;
        private String dcycletype;
        private Object dsharemid;
        private String did;
        /**
         * dtype is also the adapter item type: getItemType returns this field with no separate
         * copy, so changing dtype changes the reported type.
         */
        private int dtype;
        private Object dfactorydate;
        private Object hid;
        private Object dendtime;
        private Object dlocktime;
        private Object dheader;
        private Object dversion;
        private Object dsharetype;
        private Object dsn;
        private Object dconnectedtime;
        private Object rid;
        private Object mdinitpass;
        private Object dunlocktime;
        private Object dmqtthost;
        private Object dsharetime;
        private Object dext;
        private String dtypeflag;
        private String dregtime;
        private int dlockswitch;
        private String dsoftver;
        private Object dauthflag;
        private String dpasskey;
        private int dstatus;
        private int disdel;
        private String mcode;
        private int status;
        /**
         * dshareflag, mdrole and mdstate are int here but String in P01AuthDetailBean. For
         * example, the text "1" must go through Integer.parseInt before it can be stored here, and
         * that call throws NumberFormatException on null or non-numeric text.
         */
        private int dshareflag;
        private int dbtstatus;
        private String dbtauthkey;
        private String dbtname;
        private int misdefault;
        private int mdrole;
        private int mdstate;
        private String mdnum;
        private String authuserid;
        private String dhardver;
        private int  dlockstatus;
        private int  dusrtype;
        private int dconntype;
        private String dpubflag;
        private String keyid;
        private String signkey;
        private String serialnum;
        private String dproject;
        /**
         * The field is named isOpen, but its accessors are isOpen() and setOpen(), which JavaBeans
         * introspection reports as a property named "open". Field-based and accessor-based mapping
         * therefore see different names.
         */
        private boolean isOpen;
        /**
         * Only set and read through its own accessors; nothing in this class derives it from other
         * fields or feeds it into getItemType.
         */
        private int position;
        private boolean glockShowUI;//智能锁展示UI

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }

        public boolean isGlockShowUI() {
            return glockShowUI;
        }

        public void setGlockShowUI(boolean glockShowUI) {
            this.glockShowUI = glockShowUI;
        }

        /**
         * Returns dtype unchanged, so every record with the same dtype gets the same item type,
         * and a record whose dtype was never set reports 0.
         */
        @Override
        public int getItemType() {
            return dtype;
        }

        public String getMdnum() {
            return mdnum;
        }

        public void setMdnum(String mdnum) {
            this.mdnum = mdnum;
        }

        /**
         * Reads the field declared just below this pair; where an instance field sits in the class
         * body makes no difference to methods that access it.
         */
        public String getDsharefunction() {
            return dsharefunction;
        }

        public void setDsharefunction(String dsharefunction) {
            this.dsharefunction = dsharefunction;
        }

        private String dsharefunction;


        public String getDbtname() {
            return dbtname;
        }

        public void setDbtname(String dbtname) {
            this.dbtname = dbtname;
        }

        public String getDsoftver() {
            return dsoftver;
        }

        public void setDsoftver(String dsoftver) {
            this.dsoftver = dsoftver;
        }

        public String getDhardver() {
            return dhardver;
        }

        public void setDhardver(String dhardver) {
            this.dhardver = dhardver;
        }


        /**
         * status is separate from dstatus, dbtstatus, dlockstatus and mdstate; each getter reads
         * only its own field, and none of them is computed from another.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getDusrtype() {
            return dusrtype;
        }

        public void setDusrtype(int dusrtype) {
            this.dusrtype = dusrtype;
        }

        /**
         * hid is one of the Object-typed fields, so whatever was assigned comes back with no
         * conversion.
         */
        public Object getHid() {
            return hid;
        }

        public void setHid(Object hid) {
            this.hid = hid;
        }

        /**
         * Declared among the accessors rather than with the other fields; like every int field
         * here it reads 0 until setDtamper is called.
         */
        private int dtamper;

        public int getDtamper() {
            return dtamper;
        }

        public void setDtamper(int dtamper) {
            this.dtamper = dtamper;
        }

        public Object getDsharemid() {
            return dsharemid;
        }

        public void setDsharemid(Object dsharemid) {
            this.dsharemid = dsharemid;
        }

        public int getDshareflag() {
            return dshareflag;
        }

        public void setDshareflag(int dshareflag) {
            this.dshareflag = dshareflag;
        }

        public Object getRid() {
            return rid;
        }

        public void setRid(Object rid) {
            this.rid = rid;
        }

        public Object getDext() {
            return dext;
        }

        public void setDext(Object dext) {
            this.dext = dext;
        }

        /**
         * id is an int, while did, mid and mdnum are Strings; P01Log and P01Pwd records use the
         * same String did, mid and mdnum along with their own int id.
         */
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMisdefault() {
            return misdefault;
        }

        public void setMisdefault(int misdefault) {
            this.misdefault = misdefault;
        }


        public int getDnormalopen() {
            return dnormalopen;
        }

        public void setDnormalopen(int dnormalopen) {
            this.dnormalopen = dnormalopen;
        }

        public Object getExt3() {
            return ext3;
        }

        public void setExt3(Object ext3) {
            this.ext3 = ext3;
        }

        public Object getDversion() {
            return dversion;
        }

        public void setDversion(Object dversion) {
            this.dversion = dversion;
        }

        public Object getExt2() {
            return ext2;
        }

        public void setExt2(Object ext2) {
            this.ext2 = ext2;
        }

        public Object getDdisconnectedtime() {
            return ddisconnectedtime;
        }

        public void setDdisconnectedtime(Object ddisconnectedtime) {
            this.ddisconnectedtime = ddisconnectedtime;
        }

        public Object getDstarttime() {
            return dstarttime;
        }

        public void setDstarttime(Object dstarttime) {
            this.dstarttime = dstarttime;
        }

        public int getDisdel() {
            return disdel;
        }

        public void setDisdel(int disdel) {
            this.disdel = disdel;
        }

        public Object getExt1() {
            return ext1;
        }

        public void setExt1(Object ext1) {
            this.ext1 = ext1;
        }

        public Object getDpower() {
            return dpower;
        }

        public void setDpower(Object dpower) {
            this.dpower = dpower;
        }

        public Object getDauth() {
            return dauth;
        }

        public void setDauth(Object dauth) {
            this.dauth = dauth;
        }

        public int getDbtstatus() {
            return dbtstatus;
        }

        public void setDbtstatus(int dbtstatus) {
            this.dbtstatus = dbtstatus;
        }

        /**
         * Reads the same dtype field that getItemType returns, so both accessors always agree.
         */
        public int getDtype() {
            return dtype;
        }

        /**
         * Setting dtype also changes what getItemType returns, because both use the one dtype
         * field.
         */
        public void setDtype(int dtype) {
            this.dtype = dtype;
        }

        public Object getDcurstatus() {
            return dcurstatus;
        }

        public void setDcurstatus(Object dcurstatus) {
            this.dcurstatus = dcurstatus;
        }

        public Object getMdinitpass() {
            return mdinitpass;
        }

        public void setMdinitpass(Object mdinitpass) {
            this.mdinitpass = mdinitpass;
        }

        public Object getDsharetime() {
            return dsharetime;
        }

        public void setDsharetime(Object dsharetime) {
            this.dsharetime = dsharetime;
        }

        public int getMdrole() {
            return mdrole;
        }

        public void setMdrole(int mdrole) {
            this.mdrole = mdrole;
        }

        public Object getDsn() {
            return dsn;
        }

        public void setDsn(Object dsn) {
            this.dsn = dsn;
        }

        /**
         * dhost is a String but dmqtthost is Object, so code reading both must handle their types
         * separately.
         */
        public String getDhost() {
            return dhost;
        }

        public void setDhost(String dhost) {
            this.dhost = dhost;
        }

        public String getDmac() {
            return dmac;
        }

        public void setDmac(String dmac) {
            this.dmac = dmac;
        }

        /**
         * dsharetype, dsharetime and mdinitpass are Object here but String in P01AuthDetailBean,
         * so copying them between the two beans needs a type check and conversion.
         */
        public Object getDsharetype() {
            return dsharetype;
        }

        public void setDsharetype(Object dsharetype) {
            this.dsharetype = dsharetype;
        }

        public int getDmute() {
            return dmute;
        }

        public void setDmute(int dmute) {
            this.dmute = dmute;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getDregtime() {
            return dregtime;
        }

        public void setDregtime(String dregtime) {
            this.dregtime = dregtime;
        }

        public Object getDlocktime() {
            return dlocktime;
        }

        public void setDlocktime(Object dlocktime) {
            this.dlocktime = dlocktime;
        }

        public int getDlockswitch() {
            return dlockswitch;
        }

        public void setDlockswitch(int dlockswitch) {
            this.dlockswitch = dlockswitch;
        }

        public Object getDfactoryid() {
            return dfactoryid;
        }

        public void setDfactoryid(Object dfactoryid) {
            this.dfactoryid = dfactoryid;
        }

        public Object getDconnectedtime() {
            return dconnectedtime;
        }

        public void setDconnectedtime(Object dconnectedtime) {
            this.dconnectedtime = dconnectedtime;
        }

        public Object getDheader() {
            return dheader;
        }

        public void setDheader(Object dheader) {
            this.dheader = dheader;
        }

        public int getDconntype() {
            return dconntype;
        }

        public void setDconntype(int dconntype) {
            this.dconntype = dconntype;
        }

        public Object getDauthflag() {
            return dauthflag;
        }

        public void setDauthflag(Object dauthflag) {
            this.dauthflag = dauthflag;
        }

        public String getDname() {
            return dname;
        }

        public void setDname(String dname) {
            this.dname = dname;
        }

        public int getDlockstatus() {
            return dlockstatus;
        }

        public void setDlockstatus(int dlockstatus) {
            this.dlockstatus = dlockstatus;
        }

        public Object getDfactorydate() {
            return dfactorydate;
        }

        public void setDfactorydate(Object dfactorydate) {
            this.dfactorydate = dfactorydate;
        }

        public Object getDunlocktime() {
            return dunlocktime;
        }

        public void setDunlocktime(Object dunlocktime) {
            this.dunlocktime = dunlocktime;
        }

        public int getDstatus() {
            return dstatus;
        }

        public void setDstatus(int dstatus) {
            this.dstatus = dstatus;
        }

        public int getMdstate() {
            return mdstate;
        }

        public void setMdstate(int mdstate) {
            this.mdstate = mdstate;
        }

        public Object getDmqtthost() {
            return dmqtthost;
        }

        public void setDmqtthost(Object dmqtthost) {
            this.dmqtthost = dmqtthost;
        }

        public Object getDendtime() {
            return dendtime;
        }

        public void setDendtime(Object dendtime) {
            this.dendtime = dendtime;
        }

        public String getMcode() {
            return mcode;
        }

        public void setMcode(String mcode) {
            this.mcode = mcode;
        }

        public String getDpasskey() {
            return dpasskey;
        }

        public void setDpasskey(String dpasskey) {
            this.dpasskey = dpasskey;
        }

        /**
         * dtypeflag is a String independent of the int dtype; setting one leaves the other
         * unchanged, and only dtype feeds getItemType.
         */
        public String getDtypeflag() {
            return dtypeflag;
        }

        public void setDtypeflag(String dtypeflag) {
            this.dtypeflag = dtypeflag;
        }

        public String getDid() {
            return did;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public String getDbtauthkey() {
            return dbtauthkey;
        }

        public void setDbtauthkey(String dbtauthkey) {
            this.dbtauthkey = dbtauthkey;
        }

        public String getDext1() {
            return dext1;
        }

        public void setDext1(String dext1) {
            this.dext1 = dext1;
        }

        /**
         * publickey and commonkey are declared at the end of the class; these accessors reach them
         * the same way as fields declared at the top.
         */
        public String getPublickey() {
            return publickey;
        }

        public void setPublickey(String publickey) {
            this.publickey = publickey;
        }

        public String getCommonkey() {
            return commonkey;
        }

        public void setCommonkey(String commonkey) {
            this.commonkey = commonkey;
        }

        public String getKeyid() {
            return keyid;
        }

        public void setKeyid(String keyid) {
            this.keyid = keyid;
        }

        public String getDproject() {
            return dproject;
        }

        public void setDproject(String dproject) {
            this.dproject = dproject;
        }

        public String getSerialnum() {
            return serialnum;
        }

        public void setSerialnum(String serialnum) {
            this.serialnum = serialnum;
        }

        public String getAuthuserid() {
            return authuserid;
        }

        public void setAuthuserid(String authuserid) {
            this.authuserid = authuserid;
        }


        public String getSignkey() {
            return signkey;
        }

        public void setSignkey(String signkey) {
            this.signkey = signkey;
        }

        public String getDpubflag() {
            return dpubflag;
        }

        public void setDpubflag(String dpubflag) {
            this.dpubflag = dpubflag;
        }

        public String getDcycletype() {
            return dcycletype;
        }

        public void setDcycletype(String dcycletype) {
            this.dcycletype = dcycletype;
        }

        /**
         * dcycletime and dcycletype are Strings here and in P01AuthDetailBean, so their values
         * copy between the two beans unchanged.
         */
        public String getDcycletime() {
            return dcycletime;
        }

        public void setDcycletime(String dcycletime) {
            this.dcycletime = dcycletime;
        }

        /**
         * Both read null until a setter assigns them; no method here fills them from any other
         * field.
         */
        private String publickey;
        private String commonkey;


    }
}
