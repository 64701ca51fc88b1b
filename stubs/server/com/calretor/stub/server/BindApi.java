// Stand-in for the vendor backend, which cannot be reached here (see StubServer).
package com.calretor.stub.server;

import com.calretor.stub.server.StubServer.Fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.calretor.stub.server.StubServer.m;

/**
 * Stand-in for the vendor backend: the passwords, cards and fingerprints kept in each lock (v1
 * /device/*Bind for A1 and box, v3 /devicev3/*Bind for P01, P02, TM) and the v1 queue of credentials
 * the lock still has to wipe for ended, frozen or expired shares.
 */
class BindApi {

    static void register(StubServer s) {
        State st = s.state;

        // ---- v1: a bind is (bindType, name, value = slot on the lock)
        s.route("POST", "/v3/device/addBind", true, r -> {
            State.Rel x = st.myRel(r.me, r.s("did"));
            add(st, x, r.s("bindType"), r.s("value"), "", r.s("name"));
            return null;
        });
        s.route("POST", "/v3/device/getBind", true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.Bind b : visible(st, r, r.s("did"), r.s("bindType"))) {
                list.add(m("name", b.bindnote, "value", b.bindnum, "time", b.bindaddtime));
            }
            return list;
        });
        s.route("POST", "/v3/device/editBind", true, r -> {
            State.Bind b = v1(st, r);
            b.bindnote = r.s("name");
            b.bindnum = r.s("value");
            return null;
        });
        s.route("POST", "/v3/device/delBind", true, r -> {
            st.binds.remove(v1(st, r));
            return "1";
        });
        // the lock was wiped of all its passwords, fingerprints and cards
        s.route("POST", "/v3/device/clearBind", true, r -> {
            String did = st.myRel(r.me, r.s("did")).did;
            st.binds.removeIf(b -> b.did.equals(did));
            st.rels.removeIf(x -> x.did.equals(did) && x.mdstate == 2);
            return null;
        });
        s.route("POST", "/v3/device/getTobedelete", true, r -> {
            String did = st.myRel(r.me, r.s("did")).did;
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.Rel x : st.rels) {
                if (!x.did.equals(did) || !(x.mdstate == 2 || "1".equals(x.dauthflag) || State.expired(x))) continue;
                List<String> pass = new ArrayList<>(), finger = new ArrayList<>(), card = new ArrayList<>();
                for (State.Bind b : st.binds) {
                    if (!b.did.equals(did) || !b.mid.equals(x.mid)) continue;
                    ("4".equals(b.bindtype) ? pass : "3".equals(b.bindtype) ? finger : card).add(b.bindnum);
                }
                if (pass.size() + finger.size() + card.size() > 0) {
                    list.add(m("did", did, "mid", x.mid, "pass", pass, "finger", finger, "card", card));
                }
            }
            return list;
        });
        // the lock has wiped that user's credentials
        s.route("POST", "/v3/device/updateTobedelete", true, r -> {
            String did = st.myRel(r.me, r.s("did")).did;
            String mid = r.s("authmid");
            st.binds.removeIf(b -> b.did.equals(did) && b.mid.equals(mid));
            st.rels.removeIf(x -> x.did.equals(did) && x.mid.equals(mid) && x.mdstate == 2);
            return null;
        });

        // ---- v3: bindtype "01" password, "02"/"04" card, "03" fingerprint; bindnum = slot on the lock
        s.route("GET", "/v3/devicev3/getBind", true, r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.Bind b : visible(st, r, r.param(0), r.param(1))) {
                list.add(m("id", b.id, "did", b.did, "mid", b.mid, "mdnum", b.mdnum, "bindtype", b.bindtype,
                        "bindnum", b.bindnum, "bindcontext", b.bindcontext, "bindnote", b.bindnote,
                        "bindaddtime", b.bindaddtime, "bindstarttime", b.bindstarttime,
                        "bindendtime", b.bindendtime, "bindstatus", "0"));
            }
            return list;
        });
        s.route("POST", "/v3/devicev3/addBind", true, r -> {
            State.Rel x = st.myRel(r.me, r.s("did"));
            add(st, x, r.s("bindtype"), r.s("bindnum"), r.s("bindcontext"), r.s("bindnote"));
            return null;
        });
        s.route("PUT", "/v3/devicev3/editBind", true, r -> {
            v3(st, r).bindnote = r.s("bindnote");
            return null;
        });
        s.route("DELETE", "/v3/devicev3/delBind", true, r -> {
            st.binds.remove(v3(st, r));
            return "1";
        });
    }

    /** A slot holds one credential: adding to a used slot replaces it. */
    private static void add(State st, State.Rel x, String type, String num, String context, String note) {
        st.binds.removeIf(b -> b.did.equals(x.did) && b.bindtype.equals(type) && b.bindnum.equals(num));
        State.Bind b = new State.Bind();
        b.id = st.id();
        b.did = x.did;
        b.mid = x.mid;
        b.mdnum = x.mdnum;
        b.bindtype = type;
        b.bindnum = num;
        b.bindcontext = context;
        b.bindnote = note;
        b.bindaddtime = State.now();
        st.binds.add(b);
    }

    /** The owner sees every bind of the lock, anyone else their own. */
    private static List<State.Bind> visible(State st, StubServer.Req r, String did, String type) {
        st.myRel(r.me, did);
        boolean owner = st.isOwner(r.me, st.device(did));
        List<State.Bind> list = new ArrayList<>();
        for (State.Bind b : st.binds) {
            if (b.did.equals(did) && b.bindtype.equals(type) && (owner || b.mid.equals(r.me.mid))) list.add(b);
        }
        return list;
    }

    private static State.Bind v1(State st, StubServer.Req r) {
        st.myRel(r.me, r.s("did"));
        for (State.Bind b : st.binds) {
            if (b.did.equals(r.s("did")) && b.bindtype.equals(r.s("bindType")) && b.bindnote.equals(r.s("oldName"))
                    && b.bindnum.equals(r.s("oldValue"))) return b;
        }
        throw new Fail("119");
    }

    private static State.Bind v3(State st, StubServer.Req r) {
        int id = r.i("id", -1);
        for (State.Bind b : st.binds) {
            if (b.id == id) {
                st.myRel(r.me, b.did);
                return b;
            }
        }
        throw new Fail("119");
    }
}
