// Stand-in for the vendor backend, which cannot be reached here (see StubServer).
package com.calretor.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.calretor.stub.server.StubServer.m;

/**
 * Stand-in for the vendor backend: the unlock records the app reads from a lock and uploads. v1
 * (/record: A1, box, padlock, offline lock) and v3 logs (/devicev3/addLog, /devicethird/addLog,
 * paged newest first). Each record gets the name of the credential or user it was opened with where
 * the server knows it.
 */
class RecordApi {

    static void register(StubServer s) {
        State st = s.state;

        // "list" is a string holding a JSON array of {did, dopenid, dopentime, dopentype}
        s.route("POST", "/v3/record/addLog", true, r -> {
            for (JsonElement e : StubServer.list(r.body, "list")) {
                JsonObject o = e.getAsJsonObject();
                State.Rel x = st.myRel(r.me, StubServer.str(o, "did"));
                State.Record rec = new State.Record();
                rec.did = x.did;
                rec.dopenid = StubServer.str(o, "dopenid");
                rec.dopentime = StubServer.str(o, "dopentime");
                rec.dopentype = StubServer.num(o, "dopentype", 0);
                // the slot's bind for password (2), fingerprint (3) and card (6) unlocks
                String type = rec.dopentype == 2 ? "4" : rec.dopentype == 3 ? "3" : rec.dopentype == 6 ? "2" : null;
                for (State.Bind b : st.binds) {
                    if (type != null && b.did.equals(x.did) && b.bindtype.equals(type) && sameSlot(b.bindnum, rec.dopenid)) {
                        rec.dopenname = b.bindnote;
                    }
                }
                st.records.add(rec);
            }
            return null;
        });
        s.route("POST", "/v3/record/get", true, r -> {
            String did = st.myRel(r.me, r.s("did")).did;
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.Record x : st.records) {
                if (x.did.equals(did)) {
                    list.add(m("dopentime", x.dopentime, "dopentype", x.dopentype, "dopenid", x.dopenid,
                            "dopenname", x.dopenname, "dopenpass", x.dopenpass));
                }
            }
            return list;
        });

        // "loglist": ["TT+INFO+yyyy-MM-dd HH:mm:ss", ...]
        StubServer.Handler addLog = r -> {
            State.Rel x = st.myRel(r.me, r.s("did"));
            for (JsonElement e : StubServer.list(r.body, "loglist")) {
                String[] f = StubServer.asString(e).split("\\+", 3);
                if (f.length < 3) continue;
                State.Log l = new State.Log();
                l.id = st.id();
                l.did = x.did;
                l.mid = x.mid;
                l.mdnum = x.mdnum;
                l.dopentype = f[0];
                l.info = f[1];
                l.dopentime = f[2];
                l.dopenname = name(st, x.did, f[1]);
                st.logs.add(l);
            }
            return null;
        };
        s.route("POST", "/v3/devicev3/addLog", true, addLog);
        s.route("POST", "/v3/devicethird/addLog", true, addLog);
        s.route("GET", "/v3/devicev3/getLogWithPagination", true, r -> {
            String did = st.myRel(r.me, r.param(0)).did;
            int page = Integer.parseInt(r.param(1)), size = Integer.parseInt(r.param(2));
            List<State.Log> all = new ArrayList<>();
            for (State.Log l : st.logs) if (l.did.equals(did)) all.add(l);
            all.sort((a, b) -> a.dopentime.equals(b.dopentime) ? b.id - a.id : b.dopentime.compareTo(a.dopentime));
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
                State.Log l = all.get(i);
                list.add(m("id", l.id, "did", l.did, "mid", l.mid, "mdnum", l.mdnum, "dopentype", l.dopentype,
                        "dopenname", l.dopenname, "dopentime", l.dopentime, "dlockinfo", l.info));
            }
            return list;
        });
    }

    /** A record of type 9: the server generated a temporary password. */
    static void logGenerated(State st, String did, String name, String pass) {
        State.Record rec = new State.Record();
        rec.did = did;
        rec.dopentime = State.now();
        rec.dopentype = 9;
        rec.dopenname = name;
        rec.dopenpass = pass;
        st.records.add(rec);
    }

    /** Slot numbers come as hex from the lock and as decimal in records. */
    private static boolean sameSlot(String bindnum, String openid) {
        if (bindnum.equalsIgnoreCase(openid)) return true;
        try {
            return Integer.parseInt(bindnum, 16) == Integer.parseInt(openid);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The note of the bind whose slot starts INFO, else the name of the user whose number does, else INFO. */
    private static String name(State st, String did, String info) {
        for (State.Bind b : st.binds) {
            if (b.did.equals(did) && b.bindtype.length() == 2 && !b.bindnum.isEmpty()
                    && info.toUpperCase().startsWith(b.bindnum.toUpperCase())) return b.bindnote;
        }
        for (State.Rel x : st.rels) {
            if (x.did.equals(did) && x.mdnum.length() == 2 && info.toUpperCase().startsWith(x.mdnum)) {
                State.Member m = st.memberByMid(x.mid);
                return x.mrename.isEmpty() ? m.mphone : x.mrename;
            }
        }
        return info;
    }
}
