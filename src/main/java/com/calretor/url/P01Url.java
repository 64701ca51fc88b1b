/*
 * Holds the server endpoint URLs as public static strings, each built at class initialization by
 * appending a path to the base in ip. The suffix of each string tells callers how to finish it. A
 * trailing ?token= expects the token appended directly, a trailing slash expects an id path
 * segment and then a query, and a bare path leaves any query or body to the caller. Concatenation
 * happens once when the class loads, so changing ip afterwards does not change the other fields.
 * None of the fields is final, so any code can reassign them.
 */
package com.calretor.url;

/**
 * Contains only static fields; there is no instance state or behaviour.
 */
public class P01Url {

    /**
     * Read from the system property p01.url.ip once, at class load, so the property must be set
     * before anything touches this class to take effect. The base carries no trailing slash, so
     * each path below starts with one.
     */
    public static String ip = System.getProperty("p01.url.ip", "https://api.vendor.example/v3");

    // 注册
    public static String apiMemberRegister = ip + "/user/register";
    // 登陆
    public static String apiMemberLogin = ip + "/user/login";
    //登陆
    public static String userLogin = ip + "/userv3/login";
    // 登出
    public static String apiMemberLogout = ip + "/user/logout?token=";
    // 发送验证码
    public static String apiMemberSendSms = ip + "/user/sendCode";
    // 忘记密码
    public static String apiMemberForgetPassword = ip + "/user/resetPass";
    // 上传头像
    public static String apiMemberUploadHead = ip + "/user/uploadImg?token=";
    // 更新用户信息
    public static String apiMemberUpdate = ip + "/user/updateMember?token=";
    // 获取用户信息
    public static String apiMemberGet = ip + "/user/queryMember?token=";
    // 设备列表
    public static String apiDeviceList = ip + "/device/getList?token=";
    // 设备添加
    public static String apiDeviceAdd = ip + "/device/addDevice?token=";
    //获取验证码
    public static String getVerifyCode = ip + "/device/getVerifyCode?token=";
    // 设备更新
    public static String apiDeviceUpdate = ip + "/device/editDevice?token=";
    // 设备删除
    public static String apiDeviceDel = ip + "/device/delDevice?token=";
    /**
     * Example of the ?token= form: appending a token abc gives the base followed by
     * /device/getStrKey?token=abc; any extra parameter must then start with an ampersand.
     */
    public static String getStrKey = ip + "/device/getStrKey?token=";
    //检查设备
    public static String checkDevURL = ip + "/device/checkEncryptDevice";
    /**
     * Unlike most of its neighbours this has no query suffix, so a caller needing a query must add
     * the question mark itself.
     */
    public static String addAuthDevice = ip + "/device/addEncryptDevice";
    // 添加绑定
    public static String addBind = ip + "/device/addBind?token=";
    // 获取待授权用户
    public static String getBind = ip + "/device/getBind?token=";
    //待授权用户授权
    public static String editBind = ip + "/device/editBind?token=";
    //去除绑定
    public static String delBind = ip + "/device/delBind?token=";
    //清除绑定
    public static String clearBind = ip + "/device/clearBind?token=";
    //获取设备
    public static String getDevice = ip + "/device/getDevice?token=";
    //修改设备状态
    public static String editDeviceState = ip + "/device/editDeviceState?token=";
    //删除用户
    public static String removeMember = ip + "/device/removeMember?token=";
    //重置设备
    public static String resetDevice = ip + "/device/resetDevice?token=";
    //转让设备
    public static String transferDevice = ip + "/device/transferDevice1?token=";
    //获取待删除用户
    public static String getTobedelete = ip + "/device/getTobedelete?token=";
    /**
     * Same /device/ prefix and ?token= form as getTobedelete.
     */
    public static String updateTobedelete = ip + "/device/updateTobedelete?token=";

    /**
     * Shares the /shareauth/ prefix with shareauthAdd and apiDeviceShareDel, all in the ?token=
     * form.
     */
    public static String apiDeviceShareList = ip + "/shareauth/get?token=";

    // 分享设备
    public static String shareauthAdd = ip + "/shareauth/add?token=";

    // 设备分享删除
    public static String apiDeviceShareDel = ip + "/shareauth/del?token=";

    // 临时密码
    public static String apiDeviceTempKey = ip + "/temppass?token=";

    // 离线临时密码
    public static String apiDeviceTempKeys = ip + "/temppass/getOffLine?token=";

    /**
     * Sits under /temppass/ like apiDeviceTempKeys and takes the token appended directly.
     */
    public static String getOffLineManageCardPassword = ip + "/temppass/getOffLineManageCardPassword?token=";

    // 增加日志
    public static String addRecord = ip + "/record/addLog?token=";

    // 获取日志
    public static String getRecord = ip + "/record/get?token=";


    //校验设备
    public static String checkDevice = ip + "/devicev3/checkDevice?token=";

    // 添加设备
    public static String addDevice = ip + "/devicev3/addDevice?token=";

    // 删除设备
    public static String delDevice = ip + "/devicev3/delDevice?token=";

    //修改设备信息
    public static String editDevice = ip + "/devicev3/editDevice?token=";

    // 修改设备状态
    public static String editDeviceStatev3 = ip + "/devicev3/editDeviceState?token=";

    // 获取待授权列表
    public static String getBindv3 = ip + "/devicev3/getBind/";


    // 添加用户绑定
    public static String addBindv3 = ip + "/devicev3/addBind?token=";

    // 删除用户绑定信息
    public static String delBindv3 = ip + "/devicev3/delBind?token=";

    // 同意授权
    public static String editBindv3 = ip + "/devicev3/editBind?token=";



    // 获取临时密码
    public static String getpass = ip + "/temppassv3/getpass?token=";;

    // 临时密码列表
    public static String temppassList = ip + "/temppassv3/temppassList/";


    //添加日志
    public static String addLog = ip + "/devicev3/addLog?token=";
    //获取日志
    public static String getLog = ip + "/devicev3/getLog/";
    //获取有分页的日志
    public static String getLogWithPagination = ip + "/devicev3/getLogWithPagination/";
    //获取自身设备
    public static String listDevice = ip + "/devicev3/listDevice?token=";
    //获取自身和共享设备
    public static String listDeviceWithThird = ip + "/devicev3/listDeviceWithThird?token=";
    //获取转让记录
    public static String getTransferDeviceList = ip + "/devicev3/getTransferDeviceList?token=";
    //确认转让
    public static String confirmTransferDevice = ip + "/devicev3/confirmTransferDevice?token=";

    //取消转让
    public static String cancelTransferDevice = ip + "/devicev3/cancelTransferDevice?token=";

    // 转让设备
    public static String transferDevicev3 = ip + "/devicev3/transferDevice?token=";

    //添加授权
    public static String addAuth = ip + "/shareauthv3/addAuth?token=";
    // 删除授权
    public static String delAuth = ip + "/shareauthv3/delAuth?token=";
    // 修改授权
    public static String editAuth = ip + "/shareauthv3/editAuth?token=";

    // 获取已授权列表
    public static String getAuth = ip + "/shareauthv3/getAuth/";

    // 删除一次性授权
    public static String delAuthForOnceAuth = ip + "/shareauthv3/delAuthForOnceAuth/";

    //获取待更新授权
    public static String getUpdateAuth = ip + "/shareauthv3/getUpdateAuth/";

    // 删除待更新授权
    public static String delUpdateAuth = ip + "/shareauthv3/delUpdateAuth/";

    //上传日志
    public static String uploadlog = ip + "/ops/uploadlog";

    //校验设备
    public static String checkDeviceTH = ip + "/devicethird/checkDevice?token=";

    // 添加设备
    public static String addDeviceTH = ip + "/devicethird/addDevice?token=";

    //删除设备
    public static String delDeviceTH = ip + "/devicethird/delDevice?token=";

    //添加日志
    public static String addLogTh = ip + "/devicethird/addLog?token=";

    //添加授权
    public static String addAuthTH = ip + "/shareauththird/addAuth?token=";

    // 修改授权
    public static String editAuthTH = ip + "/shareauththird/editAuth?token=";

    // 获取待更新授权
    public static String getUpdateAuthTh = ip + "/shareauththird/getUpdateAuth/";

    //临时密码
    public static String getpassTH = ip + "/temppassthird/getpass?token=";

    // 临时密码列表
    public static String temppassListTh = ip + "/temppassthird/temppassList/";

    /**
     * addAssociateDevice and delAssociateDevice carry the token parameter in the constant's query,
     * while getAssociateDevice ends in a slash and expects an id segment first.
     */
    public static String addAssociateDevice = ip + "/devicev3/addAssociateDevice?token=";

    public static String delAssociateDevice = ip + "/devicev3/delAssociateDevice?token=";

    /**
     * Slash-ended form: append the id, then the ?token= query yourself, as P01ToBeAuthModle does
     * with getUpdateAuth.
     */
    public static String getAssociateDevice = ip + "/devicev3/getAssociateDevice/";

    /**
     * Same slash-ended form; the constant carries no query string.
     */
    public static String getNextPubnum = ip + "/devicev3/getNextPubnum/";

    /**
     * Token form under /devicev3/.
     */
    public static String changePubOrPri = ip + "/devicev3/changePubOrPri?token=";

    /**
     * The three /card/ endpoints all end in a slash and carry no token in the constant, so both
     * the path segment and any query come from the caller.
     */
    public static String addCardRecord = ip + "/card/addCardRecord/";

    public static String getCardData = ip + "/card/getCardData/";

    public static String getCardRecord = ip + "/card/getCardRecord/";

    /**
     * A different endpoint from getpass, whose field name differs only in letter case; the two
     * should not be confused.
     */
    public static String getPass = ip + "/shareauth/getPass?token=";

    /**
     * getTobeupdatePass and updateTobeupdatePass share the /device/ prefix and the ?token= form.
     */
    public static String getTobeupdatePass = ip + "/device/getTobeupdatePass?token=";

    public static String updateTobeupdatePass = ip + "/device/updateTobeupdatePass?token=";


    //设备分享更新
    public static String apiDeviceShareUpdate = ip + "/share/edit?token=";
    //获取到期绑定用户
    public static String getExpiredBind = ip + "/device/getExpiredBind?token=";
    //清除到期绑定用户
    public static String clearExpiredBind = ip + "/device/clearExpiredBind?token=";
    //设备分享添加
    public static String apiDeviceShareAdd = ip + "/share?token=";
}
