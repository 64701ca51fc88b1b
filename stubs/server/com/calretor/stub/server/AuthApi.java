// Stand-in for the vendor backend, which cannot be reached here (see StubServer).
package com.calretor.stub.server;

import com.calretor.stub.server.StubServer.Fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.calretor.stub.server.StubServer.m;

/**
 * Stand-in for the vendor backend: sharing a lock with another account. v1 (/shareauth, /share/edit:
 * A1, box, padlock, offline lock) and v3 (/shareauthv3, /shareauththird: P01, P02, TM), where each
 * grant, change and removal also queues the update the next BLE session writes into the lock.
 */
class AuthApi {

    static void register(StubServer s) {
        State st = s.state;

        // ---- v1
        s.route("POST", "/v3/shareauth/add", true, r -> {
            State.Rel me = st.myRel(r.me, r.s("did"));
            if (me.mdrole == 0) throw new Fail("104");
            State.Rel x = grant(st, r, me);
            x.mdrole = r.i("mdrole", 0);
            x.mrename = r.s("maccountname");
            x.mdinitpass = st.digits(6);
            State.Member to = st.memberByMid(x.mid);
            return m("did", x.did, "mid", x.mid, "dsharetype", number(x.dsharetype), "dshareflag", String.valueOf(x.dshareflag),
                    "dsharetime", x.dsharetime, "dstarttime", x.dstarttime, "dendtime", x.dendtime, "ext1", x.mrename,
                    "ext2", to.mphone, "mphone", to.mphone, "dparentphone", r.me.mphone, "mdinitpass", x.mdinitpass,
                    "mdstate", x.mdstate);
        });
        s.route("POST", "/v3/shareauth/get", true, r -> {
            String did = st.myRel(r.me, r.s("did")).did;
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.Rel x : st.rels) {
                if (!x.did.equals(did) || x.dparentmid.isEmpty()) continue;
                State.Member to = st.memberByMid(x.mid);
                State.Member from = st.memberByMid(x.dparentmid);
                list.add(m("did", did, "mid", x.mid, "mdrole", x.mdrole, "mdstate", State.expired(x) ? 3 : x.mdstate,
                        "mphone", to.mphone, "ext1", x.mrename, "mappheadimgurl", to.mappheadimgurl,
                        "dparentphone", from == null ? "" : from.mphone, "dsharetype", number(x.dsharetype),
                        "dshareflag", String.valueOf(x.dshareflag), "dauthflag", x.dauthflag, "dsharetime", x.dsharetime,
                        "dstarttime", x.dstarttime, "dendtime", x.dendtime, "mdinitpass", x.mdinitpass));
            }
            return list;
        });
        // times, or freeze (dauthflag "1") / unfreeze ("0"); a frozen share stops and its credentials are
        // queued for wiping (getTobedelete)
        s.route("POST", "/v3/share/edit", true, r -> {
            State.Rel me = st.myRel(r.me, r.s("did"));
            State.Rel x = st.rel(me.did, r.s("mid"));
            if (x == null || x.dparentmid.isEmpty()) throw new Fail("119");
            if (me.mdrole == 0) throw new Fail("104");
            if (r.s("dsharetype").matches("\\d+")) x.dsharetype = r.s("dsharetype");
            x.dshareflag = r.i("dshareflag", x.dshareflag);
            if (r.s("dauthflag").matches("[01]")) x.dauthflag = r.s("dauthflag");
            if (!r.s("dstarttime").isEmpty()) x.dstarttime = r.s("dstarttime"); // a freeze sends them empty
            if (!r.s("dendtime").isEmpty()) x.dendtime = r.s("dendtime");
            return null;
        });
        s.route("POST", "/v3/shareauth/del", true, r -> {
            State.Rel me = st.myRel(r.me, r.s("did"));
            State.Rel x = st.rel(me.did, r.s("authmid"));
            if (x == null || x.dparentmid.isEmpty()) throw new Fail("119");
            if (me.mdrole == 0 && x != me) throw new Fail("104");
            st.endShare(x);
            return null;
        });

        // ---- v3 / TM
        StubServer.Handler addAuth = r -> {
            State.Rel me = st.myRel(r.me, r.s("did"));
            State.Device d = st.device(me.did);
            String role = r.s("mdrole");
            if ("01".equals(role) ? me.mdrole != 0 : me.mdrole == 5) throw new Fail("104");
            State.Rel x = grant(st, r, me);
            x.mdrole = r.i("mdrole", 4);
            x.mrename = r.s("mrename");
            x.mdnum = d.dtype == 41 ? st.memberByMid(x.mid).id : freeNumber(st, d.did);
            x.dcycletype = r.s("dcycletype");
            x.dcycletime = r.s("dcycletime");
            x.dsharefunction = functions(r);
            queue(st, x);
            return detail(st, x);
        };
        s.route("POST", "/v3/shareauthv3/addAuth", true, addAuth);
        s.route("POST", "/v3/shareauththird/addAuth", true, addAuth);
        s.route("GET", "/v3/shareauthv3/getAuth", true, r -> {
            String did = st.myRel(r.me, r.param(0)).did;
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.Rel x : st.rels) if (x.did.equals(did) && !x.dparentmid.isEmpty()) list.add(detail(st, x));
            return list;
        });
        s.route("PUT", "/v3/shareauthv3/editAuth", true, r -> {
            State.Rel x = st.relById(r.i("id", -1));
            if (st.myRel(r.me, x.did).mdrole > 1) throw new Fail("104");
            if (r.has("dsharetype")) x.dsharetype = r.s("dsharetype");
            if (r.has("dstarttime")) x.dstarttime = r.s("dstarttime");
            if (r.has("dendtime")) x.dendtime = r.s("dendtime");
            if (r.has("dcycletype")) x.dcycletype = r.s("dcycletype");
            if (r.has("dcycletime")) x.dcycletime = r.s("dcycletime");
            if (r.has("passfunction")) x.dsharefunction = functions(r);
            queue(st, x);
            return null;
        });
        s.route("DELETE", "/v3/shareauthv3/delAuth", true, r -> {
            State.Rel x = st.relById(r.i("id", -1));
            if (x.dparentmid.isEmpty() || st.myRel(r.me, x.did).mdrole > 1) throw new Fail("104");
            revoke(st, st.device(x.did), x);
            return null;
        });
        // a one-time user has opened the lock: their share ends
        s.route("DELETE", "/v3/shareauthv3/delAuthForOnceAuth", true, r -> {
            State.Rel x = st.myRel(r.me, r.s("did"));
            if (!"3".equals(x.dsharetype)) throw new Fail("104");
            st.rels.remove(x);
            return null;
        });
        s.route("GET", "/v3/shareauthv3/getUpdateAuth", true, r -> pendingList(st, r, false));
        s.route("GET", "/v3/shareauththird/getUpdateAuth", true, r -> pendingList(st, r, true));
        // the lock took this update
        s.route("DELETE", "/v3/shareauthv3/delUpdateAuth", true, r -> {
            int id = Integer.parseInt(r.param(0));
            st.pending.removeIf(p -> p.id == id && st.rel(p.did, r.me.mid) != null);
            return null;
        });
    }

    /** A new share of the caller's lock with the account in "maccount". */
    private static State.Rel grant(State st, StubServer.Req r, State.Rel me) {
        State.Member to = st.member(r.s("maccount").trim());
        if (to == null) throw new Fail("107");
        if (st.rel(me.did, to.mid) != null) throw new Fail("120");
        State.Rel x = new State.Rel();
        x.id = st.id();
        x.did = me.did;
        x.mid = to.mid;
        x.mcode = to.mcode;
        x.dusrtype = 2;
        x.dparentmid = r.me.mid;
        x.dsharetime = State.now();
        x.dsharetype = r.s("dsharetype").isEmpty() ? "0" : r.s("dsharetype");
        x.dstarttime = r.s("dstarttime");
        x.dendtime = r.s("dendtime");
        st.rels.add(x);
        return x;
    }

    /** The lowest user number ("01".."FF", hex) no relation of the lock holds. */
    private static String freeNumber(State st, String did) {
        for (int n = 1; n < 256; n++) {
            String num = String.format("%02X", n);
            boolean used = false;
            for (State.Rel x : st.rels) used |= x.did.equals(did) && num.equals(x.mdnum);
            if (!used) return num;
        }
        throw new Fail("110");
    }

    private static String functions(StubServer.Req r) {
        return StubServer.GSON.toJson(m("temppass", r.i("temppassfunction", 0), "finger", r.i("fingerfunction", 0),
                "pass", r.i("passfunction", 0), "card", r.i("cardfunction", 0), "adminuser", r.i("adminuserfunction", 0)));
    }

    /**
     * Queues writing the share into the lock (replacing an older queued change of that user).
     * One-time users open as user "00", so nothing is written for them.
     */
    private static void queue(State st, State.Rel x) {
        if ("3".equals(x.dsharetype)) return;
        boolean limited = "1".equals(x.dsharetype);
        boolean loop = "2".equals(x.dsharetype);
        enqueue(st, x, "0".equals(x.dsharetype) ? "80" : "81", limited ? x.dstarttime : "", limited ? x.dendtime : "",
                loop ? x.dcycletype : "", loop ? x.dcycletime : "");
    }

    /** Removes a v3 share with its binds, and queues deleting the user from the lock. */
    static void revoke(State st, State.Device d, State.Rel x) {
        st.rels.remove(x);
        st.binds.removeIf(b -> b.did.equals(d.did) && b.mid.equals(x.mid));
        if ("3".equals(x.dsharetype)) return;
        enqueue(st, x, "FF", "", "", "", "");
    }

    private static void enqueue(State st, State.Rel x, String mdtype, String start, String end, String cycleType, String cycleTime) {
        st.pending.removeIf(p -> p.did.equals(x.did) && p.mdnum.equals(x.mdnum));
        State.Pending p = new State.Pending();
        p.id = st.id();
        p.did = x.did;
        p.mdnum = x.mdnum;
        p.mrole = String.format("%02d", x.mdrole);
        p.mdtype = mdtype;
        p.dstart = start;
        p.dend = end;
        p.dcycletype = cycleType;
        p.dcycletime = cycleTime;
        st.pending.add(p);
    }

    private static List<Map<String, Object>> pendingList(State st, StubServer.Req r, boolean tm) {
        State.Device d = st.device(st.myRel(r.me, r.param(0)).did);
        List<Map<String, Object>> list = new ArrayList<>();
        for (State.Pending p : st.pending) {
            if (!p.did.equals(d.did)) continue;
            Map<String, Object> o = m("id", p.id, "did", p.did, "mdnum", p.mdnum, "mrole", p.mrole, "mdtype", p.mdtype,
                    "dstart", p.dstart, "dend", p.dend, "dcycletype", p.dcycletype, "dcycletime", p.dcycletime);
            if (tm) {
                o.putAll(m("publickey", d.publickey, "authuserid", d.authuserid, "keyid", d.keyid,
                        "commonkey", d.commonkey, "signkey", d.signkey));
            }
            list.add(o);
        }
        return list;
    }

    /** A v3 share as the auth screens read it (P01AuthDetailBean). */
    private static Map<String, Object> detail(State st, State.Rel x) {
        State.Member to = st.memberByMid(x.mid);
        State.Member from = st.memberByMid(x.dparentmid);
        Map<String, Object> o = m("id", x.id, "did", x.did, "mid", x.mid, "mphone", to.mphone, "memail", to.memail,
                "mappheadimgurl", to.mappheadimgurl, "mrename", x.mrename, "grename", "", "mdrole", String.format("%02d", x.mdrole),
                "mdnum", x.mdnum, "mdstate", String.valueOf(x.mdstate), "dparentmid", x.dparentmid);
        o.putAll(m("dparentphone", from == null ? "" : from.mphone, "dparentemail", from == null ? "" : from.memail,
                "dsharetype", x.dsharetype, "dsharetime", x.dsharetime, "dstarttime", x.dstarttime, "dendtime", x.dendtime,
                "dcycletype", x.dcycletype, "dcycletime", x.dcycletime, "dsharefunction", x.dsharefunction,
                "dshareflag", String.valueOf(x.dshareflag), "dauthflag", x.dauthflag, "mdinitpass", x.mdinitpass));
        return o;
    }

    /** For the beans that read dsharetype as an int. */
    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
