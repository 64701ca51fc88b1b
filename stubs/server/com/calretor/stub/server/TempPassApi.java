// Stand-in for the vendor backend, which cannot be reached here (see StubServer).
package com.calretor.stub.server;

import com.calretor.stub.server.StubServer.Fail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.calretor.stub.server.StubServer.m;

/**
 * Stand-in for the vendor backend: temporary passwords a lock accepts offline (A1 /temppass,
 * offline lock /temppass/getOffLine*, P01 /temppassv3, TM /temppassthird). The lock firmware's
 * algorithm is not known here: each password is 8 digits derived from the lock's secret and the
 * request (State.derive), so the same request in the same hour gives the same password. A1 and the
 * offline lock log each one as a record of type 9; P01 and TM keep a history per type.
 */
class TempPassApi {

    private static final String[] A1_NAMES = {"", "获取单次密码", "获取永久密码", "获取清除密码", "获取限时密码", "获取循环密码"};

    static void register(StubServer s) {
        State st = s.state;

        s.route("POST", "/v3/temppass", true, r -> {
            State.Device d = st.device(st.myRel(r.me, r.s("did")).did);
            int type = r.i("type", 0);
            if (type < 1 || type > 5) throw new Fail("110");
            String pass = State.derive(d.dstrkey, "A1", String.valueOf(type), hour(), r.s("starttime"), r.s("endtime"),
                    r.s("iCycleType"), r.s("iCycleStart"), r.s("iCycleEnd"));
            RecordApi.logGenerated(st, d.did, A1_NAMES[type], pass);
            return pass;
        });
        s.route("POST", "/v3/temppass/getOffLine", true, r -> {
            State.Device d = st.device(st.myRel(r.me, r.s("did")).did);
            int type = r.i("type", 0);
            String pass = State.derive(d.dbtoffkey, "B1", String.valueOf(type), r.s("duration"), hour());
            // 30, 33, 34 temporary; 11..15 check-in (long rental); 21..25 renewal
            RecordApi.logGenerated(st, d.did, type >= 30 ? "获取临时离线密码" : type >= 20 ? "获取续租离线密码" : "获取长租离线密码", pass);
            return pass;
        });
        // the code that makes a manager card for the offline lock
        s.route("POST", "/v3/temppass/getOffLineManageCardPassword", true, r -> {
            State.Device d = st.device(st.myRel(r.me, r.s("did")).did);
            return State.derive(d.dbtoffkey, "B1", "manager card");
        });

        // P01: from the offline key the app set at add; 1 once, 2 time-limited, 3 recurring, 5 clear, 6 instant
        s.route("POST", "/v3/temppassv3/getpass", true, r -> {
            State.Rel x = st.myRel(r.me, r.s("did"));
            State.Device d = st.device(x.did);
            String type = r.s("dpasstype");
            String pass = State.derive(d.dbtoffkey, "P01", type, r.s("dpassstart"), r.s("dpassend"), r.s("dlooptype"), hour());
            keep(st, x, type, pass, r.s("dpassstart"), r.s("dpassend"), r.s("dlooptype"));
            return pass;
        });
        // TM: from the lock's serial number and the admin password typed by the user; 1 instant, 2 for N days
        s.route("POST", "/v3/temppassthird/getpass", true, r -> {
            State.Rel x = st.myRel(r.me, r.s("did"));
            State.Device d = st.device(x.did);
            String type = r.s("dpasstype");
            String start = r.s("dnowtime"), end = "";
            if ("2".equals(type)) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                start = format(c.getTime());
                c.add(Calendar.DAY_OF_MONTH, r.i("dselectdays", 1));
                c.add(Calendar.SECOND, -1);
                end = format(c.getTime());
            }
            String pass = State.derive(d.serialnum + r.s("dadminpass"), "TM", type, start, end, hour());
            keep(st, x, type, pass, start, end, "");
            return pass;
        });
        StubServer.Handler history = r -> {
            String did = st.myRel(r.me, r.param(0)).did;
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = st.tempPasses.size() - 1; i >= 0; i--) {
                State.TempPass t = st.tempPasses.get(i);
                if (!t.did.equals(did) || !t.dpasstype.equals(r.param(1))) continue;
                list.add(m("id", t.id, "did", t.did, "mid", t.mid, "dpasstype", t.dpasstype, "dpass", t.dpass,
                        "dpassstart", t.dpassstart, "dpassend", t.dpassend, "dlooptype", t.dlooptype, "daddtime", t.daddtime));
            }
            return list;
        };
        s.route("GET", "/v3/temppassv3/temppassList", true, history);
        s.route("GET", "/v3/temppassthird/temppassList", true, history);
    }

    private static void keep(State st, State.Rel x, String type, String pass, String start, String end, String loop) {
        State.TempPass t = new State.TempPass();
        t.id = st.id();
        t.did = x.did;
        t.mid = x.mid;
        t.dpasstype = type;
        t.dpass = pass;
        t.dpassstart = start;
        t.dpassend = end;
        t.dlooptype = loop;
        t.daddtime = State.now();
        st.tempPasses.add(t);
    }

    private static String hour() {
        return new SimpleDateFormat("yyyyMMddHH").format(new Date());
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }
}
