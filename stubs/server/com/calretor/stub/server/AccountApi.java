// Stand-in for the vendor backend, which cannot be reached here (see StubServer).
package com.calretor.stub.server;

import com.calretor.stub.server.StubServer.Fail;

import java.util.Map;

import static com.calretor.stub.server.StubServer.m;

/**
 * Stand-in for the vendor backend: accounts and the avatar upload. SMS codes are not sent; the server prints them and
 * keeps the last one per phone (StubServer.lastSmsCode).
 */
class AccountApi {

    static void register(StubServer s) {
        State st = s.state;

        s.route("POST", "/v3/user/sendCode", false, r -> {
            String phone = r.s("mphone").trim();
            if (!phone.matches("\\d{5,15}")) throw new Fail("101");
            State.Sms old = st.sms.get(phone);
            if (old != null && System.currentTimeMillis() - old.sent < 60000) throw new Fail("102");
            State.Sms sms = new State.Sms();
            sms.code = st.digits(6);
            sms.sent = System.currentTimeMillis();
            st.sms.put(phone, sms);
            System.out.println("[stub server] SMS code for " + phone + ": " + sms.code);
            return null;
        });

        s.route("POST", "/v3/user/register", false, r -> {
            String phone = r.s("mphone").trim();
            if (!phone.matches("\\d{5,15}")) throw new Fail("101");
            if (st.member(phone) != null) throw new Fail("106");
            st.useSmsCode(phone, r.s("mcode"));
            st.addMember(phone, r.s("mpassword"));
            return null;
        });

        s.route("POST", "/v3/user/resetPass", false, r -> {
            State.Member me = st.member(r.s("account").trim());
            if (me == null) throw new Fail("107");
            st.useSmsCode(me.mphone, r.s("code"));
            me.password = r.s("password");
            return null;
        });

        s.route("POST", "/v3/userv3/login", false, r -> {
            State.Member me = st.member(r.s("account").trim());
            if (me == null) throw new Fail("107");
            if (!me.password.equals(r.s("password"))) throw new Fail("108");
            return member(me, st.newToken(me));
        });

        s.route("POST", "/v3/user/logout", true, r -> {
            st.tokens.remove(r.query.get("token"));
            return null;
        });

        s.route("POST", "/v3/user/queryMember", true, r -> member(r.me, r.query.get("token")));

        s.route("POST", "/v3/user/updateMember", true, r -> {
            r.me.mnickname = r.s("nickname");
            return null;
        });

        s.route("POST", "/v3/user/uploadImg", true, r -> {
            if (r.file == null || r.file.length == 0) throw new Fail("112");
            String ext = r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".jpg";
            String name = "avatar-" + r.me.mid + "-" + st.id() + ext;
            st.files.put(name, r.file);
            r.me.mappheadimgurl = st.baseUrl + "/files/" + name;
            return r.me.mappheadimgurl;
        });
    }

    static Map<String, Object> member(State.Member me, String token) {
        return m("id", me.id, "mid", me.mid, "token", token, "mcode", me.mcode, "role", me.role,
                "mphone", me.mphone, "memail", me.memail, "mnickname", me.mnickname, "mappheadimgurl", me.mappheadimgurl);
    }
}
