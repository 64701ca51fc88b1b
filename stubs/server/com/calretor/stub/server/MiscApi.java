// Stand-in for the vendor backend, which cannot be reached here (see StubServer).
package com.calretor.stub.server;

import com.calretor.stub.server.StubServer.Fail;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.calretor.stub.server.StubServer.m;

/**
 * Stand-in for the vendor backend: the update host (app and firmware releases, headers tid/tkey,
 * no token), the app-log upload, and the P02 hotel functions (linked private lock and public doors,
 * public-door numbers, cards issued through a P02 lock used as encoder).
 */
class MiscApi {

    static void register(StubServer s) {
        State st = s.state;

        // ---- update host: its own envelope {status, success, timestamp, message, data}
        s.rawRoute("POST", "/helper/app/checkAppUpdate", r -> {
            State.Release rel = newest(st, "app", r.s("aname"), r.s("atype"), r.s("aversion"));
            return update(r, rel == null ? null : m("id", rel.id, "aname", rel.name, "atype", Integer.parseInt(rel.type),
                    "aversion", rel.version, "apackageid", "", "aurl", rel.url, "acontent", rel.content,
                    "aupflag", rel.upflag, "auptime", "", "aext1", null, "aext2", null, "aext3", null));
        });
        s.rawRoute("POST", "/helper/bt/checkBtUpdate", r -> {
            State.Release rel = newest(st, "bt", r.s("btproject"), r.s("bthardver"), r.s("btsoftver"));
            return update(r, rel == null ? null : m("bturl", rel.url, "bthardver", rel.type, "btsoftver", rel.version));
        });

        s.route("POST", "/v3/ops/uploadlog", true, r -> {
            if (r.file == null || r.file.length == 0) throw new Fail("112");
            st.files.put("log-" + st.id() + "-" + r.fileName, r.file);
            return null;
        });

        // ---- P02 association: one linked private lock (adid) and public doors (publist), all the owner's
        s.route("GET", "/v3/devicev3/getAssociateDevice", true, r -> {
            State.Device d = st.device(st.myRel(r.me, r.param(0)).did);
            List<Map<String, Object>> pubs = new ArrayList<>();
            for (String pub : d.publist) pubs.add(m("pubdid", pub, "pubdname", st.device(pub).dname));
            return m("adid", d.adid, "aname", d.adid.isEmpty() ? "" : st.device(d.adid).dname, "publist", pubs);
        });
        s.route("POST", "/v3/devicev3/addAssociateDevice", true, r -> {
            State.Device d = owned(st, r, r.s("did"));
            if (!r.s("adid").isEmpty()) d.adid = owned(st, r, r.s("adid")).did;
            for (JsonElement e : StubServer.list(r.body, "publist")) {
                State.Device pub = owned(st, r, StubServer.asString(e));
                if (!d.publist.contains(pub.did)) d.publist.add(pub.did);
            }
            return null;
        });
        s.route("DELETE", "/v3/devicev3/delAssociateDevice", true, r -> {
            State.Device d = owned(st, r, r.s("did"));
            if ("01".equals(r.s("type"))) {
                d.adid = "";
            } else {
                d.publist.remove(r.s("pubdid"));
            }
            return null;
        });
        // public-door numbers "20".."3f", one per lock among the owner's locks
        s.route("GET", "/v3/devicev3/getNextPubnum", true, r -> {
            owned(st, r, r.param(0));
            for (int n = 0x20; n <= 0x3f; n++) {
                String num = Integer.toHexString(n);
                if (pubOwner(st, r.me, num) == null) return num;
            }
            throw new Fail("110");
        });
        s.route("PUT", "/v3/devicev3/changePubOrPri", true, r -> {
            State.Device d = owned(st, r, r.s("did"));
            String flag = r.s("dpubflag");
            if ("00".equals(flag)) {
                for (State.Device o : st.devices) o.publist.remove(d.did);
            } else {
                State.Device other = pubOwner(st, r.me, flag);
                if (!flag.matches("[23][0-9a-f]") || other != null && other != d) throw new Fail("110");
            }
            d.dpubflag = flag;
            return null;
        });

        // ---- P02 cards: the card image for the room lock did, written through the encoder lock cardmac
        s.route("POST", "/v3/card/getCardData", true, r -> {
            State.Device d = st.device(st.myRel(r.me, r.s("did")).did);
            State.Device enc = st.deviceByMac(r.s("cardmac"));
            if (enc == null || enc.ownerMid == null) throw new Fail("115");
            st.myRel(r.me, enc.did);
            int issued = 0;
            for (State.CardRecord c : st.cards) if (c.did.equals(d.did)) issued++;
            List<String> pubdoor = new ArrayList<>();
            for (String pub : d.publist) pubdoor.add(st.device(pub).dpubflag);
            return m("cardtype", "01", "hotelpwd", d.dhotelkey.substring(0, Math.min(6, d.dhotelkey.length())),
                    "amac", d.adid.isEmpty() ? "" : st.device(d.adid).dmac, "guestsn", String.format("%08X", st.id()),
                    "guestidx", String.format("%02X", issued + 1), "mac", d.dmac, "pubdoor", pubdoor,
                    "dbtauthkey", enc.dbtauthkey);
        });
        s.route("POST", "/v3/card/addCardRecord", true, r -> {
            State.Device d = st.device(st.myRel(r.me, r.s("did")).did);
            State.CardRecord c = new State.CardRecord();
            c.id = st.id();
            c.did = d.did;
            c.adid = d.adid;
            c.publist = String.join(",", d.publist);
            c.cardid = r.s("cardid");
            c.cardno = r.s("cardno");
            c.cardflag = r.s("cardflag");
            c.cardstarttime = r.s("cardstarttime");
            c.cardendtime = r.s("cardendtime");
            c.cardphone = r.s("cardphone");
            c.cardname = r.s("cardname");
            c.cardaddtime = State.now();
            st.cards.add(c);
            return null;
        });
        s.route("GET", "/v3/card/getCardRecord", true, r -> {
            String did = st.myRel(r.me, r.param(0)).did;
            List<Map<String, Object>> list = new ArrayList<>();
            for (State.CardRecord c : st.cards) {
                if (!c.did.equals(did)) continue;
                list.add(m("id", c.id, "did", c.did, "adid", c.adid, "publist", c.publist, "cardid", c.cardid,
                        "cardno", c.cardno, "cardphone", c.cardphone, "cardname", c.cardname, "cardstatus", c.cardstatus,
                        "cardstarttime", c.cardstarttime, "cardendtime", c.cardendtime, "cardaddtime", c.cardaddtime,
                        "carddeltime", c.carddeltime));
            }
            return list;
        });
    }

    /** The newest release of (name, type) above the given version; null when there is none. */
    private static State.Release newest(State st, String kind, String name, String type, String version) {
        State.Release best = null;
        for (State.Release x : st.releases) {
            if (x.kind.equals(kind) && x.name.equals(name) && x.type.equals(type)
                    && State.compareVersions(x.version, version) > 0
                    && (best == null || State.compareVersions(x.version, best.version) > 0)) best = x;
        }
        return best;
    }

    private static Map<String, Object> update(StubServer.Req r, Object data) {
        boolean tenant = r.headers.containsKey("tid") && r.headers.containsKey("tkey");
        return m("status", tenant ? 200 : 401, "success", tenant, "timestamp", System.currentTimeMillis(),
                "message", tenant ? "" : "tenant", "data", tenant ? data : null);
    }

    /** A P02 lock the caller owns, else 115 / 104. */
    private static State.Device owned(State st, StubServer.Req r, String did) {
        State.Device d = st.device(did);
        if (!st.isOwner(r.me, d)) throw new Fail("104");
        return d;
    }

    private static State.Device pubOwner(State st, State.Member me, String num) {
        for (State.Device d : st.devices) {
            if (me.mid.equals(d.ownerMid) && d.dtype == 2 && num.equals(d.dpubflag)) return d;
        }
        return null;
    }
}
