// Stand-in for the vendor backend, which cannot be reached here (see StubServer).
package com.calretor.stub.server;

import com.calretor.stub.server.StubServer.Fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.calretor.stub.server.StubServer.m;

/**
 * Stand-in for the vendor backend: devices (list, check, add for each family, rename, delete,
 * state) and ownership transfer.
 */
class DeviceApi {

    static void register(StubServer s) {
        State st = s.state;

        s.route("GET", "/v3/devicev3/listDeviceWithThird", true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.Rel x : st.rels) {
                if (!x.mid.equals(r.me.mid) || x.mdstate == 2 || "1".equals(x.dauthflag)) continue;
                list.add(item(st.device(x.did), x));
            }
            return list;
        });

        // ---- checks: "0" = unknown lock (set it up from factory state), the 8-char key of a known
        // lock nobody owns, 122 when someone owns it
        s.route("POST", "/v3/devicev3/checkDevice", true, r -> check(st, r.s("dmac")));
        s.route("POST", "/v3/device/checkEncryptDevice", true, r -> check(st, r.s("dmac")));
        s.route("POST", "/v3/devicethird/checkDevice", true, r -> {
            State.Device d = st.deviceByMac(r.s("dmac"));
            if (d != null && d.ownerMid != null) throw new Fail("122");
            if (d == null) return m("code", "0", "publicKey", "", "authUserID", "");
            return m("code", "1", "publicKey", d.publickey, "authUserID", d.authuserid);
        });

        // ---- adds
        s.route("POST", "/v3/devicev3/addDevice", true, r -> {
            State.Device d = st.newDevice(r.me, dtype(r.s("dtype")), r.s("dmac"), r.s("dname"));
            d.dbtname = r.s("dbtname");
            d.dbtauthkey = r.s("dbtauthkey");
            d.dadminpass = r.s("dadminpass");
            d.dadminflag = r.s("dadminflag");
            d.dbtoffkey = r.s("dbtoffkey");
            d.dbtoffkeyflag = r.s("dbtoffkeyflag");
            d.dtimezone = r.s("dtimezone");
            d.dhotelkey = r.s("dhotelkey");
            if (r.has("dpubflag")) d.dpubflag = r.s("dpubflag");
            state(d, r);
            return null;
        });
        s.route("POST", "/v3/devicethird/addDevice", true, r -> {
            State.Device d = st.newDevice(r.me, 41, r.s("dmac"), r.s("dname"));
            d.dbtname = r.s("dbtname");
            d.publickey = r.s("publickey");
            d.authuserid = r.s("authuserid");
            d.keyid = r.s("keyid");
            d.commonkey = r.s("commonkey");
            d.signkey = r.s("signkey");
            d.serialnum = r.s("serialnum");
            state(d, r);
            return null;
        });
        s.route("POST", "/v3/device/addEncryptDevice", true, r -> {
            State.Device d = st.newDevice(r.me, dtype(r.s("dtype")), r.s("dmac"), r.s("dname"));
            d.dbtauthkey = r.s("dbtauthkey");
            d.dbtoffkey = r.s("dbtoffkey");
            d.dtimezone = r.s("timezone");
            return null;
        });
        // A1: the key the app writes into the lock, then stored by addDevice as dstrkey
        s.route("POST", "/v3/device/getStrKey", true, r -> st.digits(12));
        // A1 (dstrkey from getStrKey) and the offline lock (dstrkey "1"; its secret is made here)
        s.route("POST", "/v3/device/addDevice", true, r -> {
            State.Device d = st.newDevice(r.me, dtype(r.s("dtype")), r.s("dmac"), r.s("dname"));
            d.dstrkey = r.s("dstrkey");
            d.dtimezone = r.s("timezone");
            if (d.dtype == 21 && d.dbtoffkey.isEmpty()) d.dbtoffkey = st.digits(10);
            return null;
        });
        // what a lock's QR code stands for, from the registry (StubServer.addQrCode)
        s.route("POST", "/v3/device/getVerifyCode", true, r -> {
            String[] qr = st.qrCodes.get(r.s("strCode"));
            if (qr == null) throw new Fail("115");
            return m("mac", qr[0], "type", qr[1]);
        });

        // ---- rename (per device)
        StubServer.Handler rename = r -> {
            st.myRel(r.me, r.s("did"));
            st.device(r.s("did")).dname = r.s("dname");
            return null;
        };
        s.route("PUT", "/v3/devicev3/editDevice", true, rename);
        s.route("POST", "/v3/device/editDevice", true, rename);

        // ---- delete: the owner removes the lock, anyone else only their own relation
        StubServer.Handler del = r -> {
            State.Rel x = st.myRel(r.me, r.s("did"));
            State.Device d = st.device(x.did);
            if (st.isOwner(r.me, d)) {
                st.removeDevice(d);
            } else if (d.dtype == 1 || d.dtype == 2 || d.dtype == 41) {
                AuthApi.revoke(st, d, x);
            } else {
                st.endShare(x);
            }
            return "1";
        };
        s.route("DELETE", "/v3/devicev3/delDevice", true, del);
        s.route("DELETE", "/v3/devicethird/delDevice", true, del);
        s.route("POST", "/v3/device/delDevice", true, del);

        // ---- state
        s.route("PUT", "/v3/devicev3/editDeviceState", true, r -> {
            st.myRel(r.me, r.s("did"));
            state(st.device(r.s("did")), r);
            return null;
        });
        s.route("POST", "/v3/device/getDevice", true, r -> {
            st.myRel(r.me, r.s("did"));
            State.Device d = st.device(r.s("did"));
            return Collections.singletonList(m("dnormalopen", d.dnormalopen, "dmute", d.dmute, "dtamper", d.dtamper,
                    "dlockswitch", d.dlockswitch));
        });
        s.route("POST", "/v3/device/editDeviceState", true, r -> {
            // ordinary users (v1 role 0) may not change the lock's settings
            if (st.myRel(r.me, r.s("did")).mdrole == 0) throw new Fail("201");
            State.Device d = st.device(r.s("did"));
            d.dnormalopen = r.i("dnormalopen", d.dnormalopen);
            d.dmute = r.i("dmute", d.dmute);
            d.dtamper = r.i("dtamper", d.dtamper);
            d.dlockswitch = r.i("dlockswitch", d.dlockswitch);
            return null;
        });
        // offline lock reset: back to its owner alone
        s.route("POST", "/v3/device/resetDevice", true, r -> {
            State.Device d = st.device(r.s("did"));
            if (!st.isOwner(r.me, d)) throw new Fail("104");
            st.rels.removeIf(x -> x.did.equals(d.did) && !x.mid.equals(d.ownerMid));
            return null;
        });

        // ---- transfer
        // v1 (A1, offline lock): at once, confirmed by an SMS code sent to the owner's phone
        s.route("POST", "/v3/device/transferDevice1", true, r -> {
            State.Device d = st.device(r.s("did"));
            if (!st.isOwner(r.me, d)) throw new Fail("104");
            st.useSmsCode(r.me.mphone, r.s("mcode"));
            State.Member to = target(st, r);
            st.rels.removeIf(x -> x.did.equals(d.did) && x.mid.equals(to.mid));
            State.Rel own = st.rel(d.did, r.me.mid);
            own.mid = to.mid;
            own.mcode = to.mcode;
            d.ownerMid = to.mid;
            return null;
        });
        // v3 (P01): waits for the receiver to accept
        s.route("POST", "/v3/devicev3/transferDevice", true, r -> {
            State.Device d = st.device(r.s("did"));
            if (!st.isOwner(r.me, d)) throw new Fail("104");
            State.Member to = target(st, r);
            st.transfers.removeIf(x -> x.did.equals(d.did));
            State.Transfer t = new State.Transfer();
            t.did = d.did;
            t.oldmid = r.me.mid;
            t.newmid = to.mid;
            st.transfers.add(t);
            return null;
        });
        s.route("GET", "/v3/devicev3/getTransferDeviceList", true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.Transfer t : st.transfers) {
                if (!t.newmid.equals(r.me.mid)) continue;
                State.Member from = st.memberByMid(t.oldmid);
                list.add(m("did", t.did, "oldmid", t.oldmid, "dname", st.device(t.did).dname,
                        "mname", from.mnickname.isEmpty() ? from.mphone : from.mnickname));
            }
            return list;
        });
        s.route("POST", "/v3/devicev3/confirmTransferDevice", true, r -> {
            State.Transfer t = transfer(st, r);
            State.Device d = st.device(t.did);
            st.transfers.remove(t);
            st.rels.removeIf(x -> x.did.equals(d.did) && x.mid.equals(r.me.mid));
            State.Rel own = st.rel(d.did, t.oldmid);
            own.mid = r.me.mid;
            own.mcode = r.me.mcode;
            d.ownerMid = r.me.mid;
            st.pending.removeIf(x -> x.did.equals(d.did));
            return null;
        });
        s.route("POST", "/v3/devicev3/cancelTransferDevice", true, r -> {
            st.transfers.remove(transfer(st, r));
            return null;
        });
    }

    /** The add-time family code to the list's dtype. */
    static int dtype(String code) {
        switch (code) {
            case "01": return 1;
            case "02": return 2;
            case "41": return 41;
            case "A1": return 11;
            case "A3": return 13;
            case "A4": return 14;
            case "B1": return 21;
            default: throw new Fail("110");
        }
    }

    private static Object check(State st, String mac) {
        State.Device d = st.deviceByMac(mac);
        if (d == null) return "0";
        if (d.ownerMid != null) throw new Fail("122");
        return d.dbtauthkey.length() == 8 ? d.dbtauthkey : "0";
    }

    /** Battery and versions, each only when sent non-empty. */
    private static void state(State.Device d, StubServer.Req r) {
        if (!r.s("dpower").isEmpty()) d.dpower = r.s("dpower");
        if (!r.s("dhardver").isEmpty()) d.dhardver = r.s("dhardver");
        if (!r.s("dsoftver").isEmpty()) d.dsoftver = r.s("dsoftver");
    }

    private static State.Member target(State st, StubServer.Req r) {
        State.Member to = st.member(r.s("account").trim());
        if (to == null) throw new Fail("107");
        if (to == r.me) throw new Fail("120");
        return to;
    }

    private static State.Transfer transfer(State st, StubServer.Req r) {
        for (State.Transfer t : st.transfers) {
            if (t.did.equals(r.s("did")) && t.oldmid.equals(r.s("oldmid")) && t.newmid.equals(r.me.mid)) return t;
        }
        throw new Fail("119");
    }

    /** One entry of the device list: the device as seen through the caller's relation. */
    static Map<String, Object> item(State.Device d, State.Rel x) {
        Map<String, Object> o = m("id", x.id, "mid", x.mid, "did", d.did, "dmac", d.dmac, "dname", d.dname,
                "dbtname", d.dbtname, "dtype", d.dtype, "dregtime", d.dregtime, "mdrole", x.mdrole, "mdnum", x.mdnum,
                "mcode", x.mcode, "mdstate", State.expired(x) ? 3 : x.mdstate, "dusrtype", x.dusrtype,
                "misdefault", x.misdefault, "dbtauthkey", d.dbtauthkey, "dpasskey", d.dstrkey);
        // an owner's relation is no share: no share type (the A1 screens read it as "null")
        // v3 families (P01, P02, TM): no end of access is null (P01LimitTimeFragment reads any string as a date)
        boolean v3 = d.dtype == 1 || d.dtype == 2 || d.dtype == 41;
        o.putAll(m("dsharetype", x.dusrtype == 1 ? null : x.dsharetype, "dstarttime", x.dstarttime,
                "dendtime", v3 && x.dendtime.isEmpty() ? null : x.dendtime,
                "dsharetime", x.dsharetime, "dsharefunction", x.dsharefunction, "dcycletype", x.dcycletype,
                "dcycletime", x.dcycletime, "dshareflag", x.dshareflag, "dauthflag", x.dauthflag,
                "mdinitpass", x.mdinitpass, "ext1", x.mrename, "ext2", ""));
        o.putAll(m("dpower", d.dpower, "dhardver", d.dhardver, "dsoftver", d.dsoftver, "dnormalopen", d.dnormalopen,
                "dmute", d.dmute, "dtamper", d.dtamper, "dlockswitch", d.dlockswitch, "dpubflag", d.dpubflag,
                "publickey", d.publickey, "commonkey", d.commonkey, "signkey", d.signkey, "serialnum", d.serialnum,
                "authuserid", d.authuserid, "keyid", d.keyid));
        return o;
    }
}
