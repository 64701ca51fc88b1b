// Stand-in for the vendor backend, which cannot be reached here (see StubServer).
package com.calretor.stub.server;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the vendor backend: the state it keeps in memory (accounts, sessions, SMS codes,
 * devices with their keys, member-device relations with share terms, binds, the queues of pending
 * lock updates, temporary passwords, records, transfers, P02 cards, releases, files) and the
 * operations several areas share. Fields are public so tests can read them.
 */
public class State {

    public static class Member {
        public String id, mid, mphone, memail, password, mnickname = "", mappheadimgurl = "", mcode;
        public int role;
    }

    public static class Sms {
        public String code;
        public long sent;
    }

    public static class Device {
        public String did, dmac, dname, dbtname, dregtime, ownerMid;
        public int dtype;
        // keys: BLE key, A1 key (returned as dpasskey), offline key, P01 admin password, P02 hotel key, TM keys
        public String dbtauthkey = "", dstrkey = "", dbtoffkey = "", dbtoffkeyflag = "", dadminpass = "", dadminflag = "";
        public String dhotelkey = "", dpubflag = "00", dtimezone = "";
        public String publickey = "", authuserid = "", keyid = "", commonkey = "", signkey = "", serialnum = "";
        public String dpower = "100", dhardver = "", dsoftver = "";
        public int dnormalopen, dmute, dtamper, dlockswitch;
        // P02: linked private lock and public doors
        public String adid = "";
        public List<String> publist = new ArrayList<>();
    }

    /** A member's relation to a device: the owner's or a share (authorisation). */
    public static class Rel {
        public int id, mdrole, mdstate, dusrtype, dshareflag, misdefault;
        public String did, mid, mdnum = "", mcode = "", dsharetype = "0", dstarttime = "", dendtime = "", dsharetime = "";
        public String dcycletype = "", dcycletime = "", dsharefunction = "", dauthflag = "0", mrename = "", dparentmid = "", mdinitpass = "";
    }

    /**
     * A password, card or fingerprint kept in a lock. v1 (A1, box): bindtype "2" card, "3" finger,
     * "4" password, name = bindnote, value = bindnum. v3 (P01, P02, TM): bindtype "01".."04".
     */
    public static class Bind {
        public int id;
        public String did, mid, mdnum, bindtype, bindnum, bindcontext = "", bindnote, bindaddtime, bindstarttime = "", bindendtime = "";
    }

    /** A change the next BLE session has to write into a P01 / TM lock (mdtype 80, 81, FF). */
    public static class Pending {
        public int id;
        public String did, mdnum, mrole, mdtype, dstart = "", dend = "", dcycletype = "", dcycletime = "";
    }

    public static class TempPass {
        public int id;
        public String did, mid, dpasstype, dpass, dpassstart = "", dpassend = "", dlooptype = "", daddtime;
    }

    /** v1 record. */
    public static class Record {
        public String did, dopenid = "", dopentime, dopenname = "", dopenpass = "";
        public int dopentype;
    }

    /** v3 log. */
    public static class Log {
        public int id;
        public String did, mid, mdnum, dopentype, dopenname, dopentime, info;
    }

    public static class Transfer {
        public String did, oldmid, newmid;
    }

    public static class CardRecord {
        public int id;
        public String did, adid, publist, cardid, cardno, cardflag, cardphone, cardname, cardstatus = "0";
        public String cardstarttime, cardendtime, cardaddtime, carddeltime = "";
    }

    /** An app release (kind "app": name = aname, type = atype) or firmware ("bt": btproject, bthardver). */
    public static class Release {
        public String kind, name, type, version, content, url;
        public int upflag, id;
    }

    public final List<Member> members = new ArrayList<>();
    public final Map<String, Member> tokens = new HashMap<>();
    public final Map<String, Sms> sms = new HashMap<>();
    public final List<Device> devices = new ArrayList<>();
    public final List<Rel> rels = new ArrayList<>();
    public final List<Bind> binds = new ArrayList<>();
    public final List<Pending> pending = new ArrayList<>();
    public final List<TempPass> tempPasses = new ArrayList<>();
    public final List<Record> records = new ArrayList<>();
    public final List<Log> logs = new ArrayList<>();
    public final List<Transfer> transfers = new ArrayList<>();
    public final List<CardRecord> cards = new ArrayList<>();
    public final List<Release> releases = new ArrayList<>();
    /** QR text -> {mac, type}. */
    public final Map<String, String[]> qrCodes = new HashMap<>();
    /** Served at baseUrl/files/name (avatars, uploaded logs, APKs, firmware). */
    public final Map<String, byte[]> files = new HashMap<>();
    public String baseUrl;

    private int nextId = 1;
    private int nextMember = 10001;
    private int nextDevice = 1001;
    private final Random random = new SecureRandom();

    int id() {
        return nextId++;
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    String hex(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append("0123456789abcdef".charAt(random.nextInt(16)));
        return b.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** "yyyy-MM-dd HH:mm[:ss]" to millis; -1 when it does not parse. */
    static long time(String s) {
        try {
            return new SimpleDateFormat(s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(s).getTime();
        } catch (ParseException | RuntimeException e) {
            return -1;
        }
    }

    /** The 8 digits derived from a lock's secret and the inputs (same inputs, same password). */
    static String derive(String secret, String... inputs) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] h = md.digest((secret + "|" + String.join("|", inputs)).getBytes("UTF-8"));
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append((h[i] & 0xff) % 10);
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- members

    Member addMember(String phone, String password) {
        Member m = new Member();
        m.id = String.valueOf(nextMember++);
        m.mid = m.id;
        m.mphone = phone;
        m.password = password;
        do {
            m.mcode = digits(8);
        } while (memberByCode(m.mcode) != null);
        members.add(m);
        return m;
    }

    private Member memberByCode(String mcode) {
        for (Member m : members) if (m.mcode.equals(mcode)) return m;
        return null;
    }

    /** By phone or e-mail; null when there is none. */
    public Member member(String account) {
        for (Member m : members) if (account.equals(m.mphone) || account.equals(m.memail)) return m;
        return null;
    }

    public Member memberByMid(String mid) {
        for (Member m : members) if (m.mid.equals(mid)) return m;
        return null;
    }

    /** A new session; the member's earlier tokens stop working. */
    String newToken(Member m) {
        tokens.values().removeIf(x -> x == m);
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, m);
        return t;
    }

    /** The SMS code last sent to phone must be given, within 10 minutes; it is used up. */
    void useSmsCode(String phone, String code) {
        Sms s = sms.get(phone);
        if (s == null || !s.code.equals(code) || System.currentTimeMillis() - s.sent > 600000) throw new StubServer.Fail("105");
        sms.remove(phone);
    }

    // ---------------------------------------------------------------- devices and relations

    public Device deviceByMac(String mac) {
        for (Device d : devices) if (d.dmac.equalsIgnoreCase(mac)) return d;
        return null;
    }

    /** The device, or error 115. */
    Device device(String did) {
        for (Device d : devices) if (d.did.equals(did) && d.ownerMid != null) return d;
        throw new StubServer.Fail("115");
    }

    public Rel rel(String did, String mid) {
        for (Rel r : rels) if (r.did.equals(did) && r.mid.equals(mid)) return r;
        return null;
    }

    /** The caller's relation to the device, or error 104. */
    Rel myRel(Member me, String did) {
        device(did);
        Rel r = rel(did, me.mid);
        if (r == null) throw new StubServer.Fail("104");
        return r;
    }

    Rel relById(int id) {
        for (Rel r : rels) if (r.id == id) return r;
        throw new StubServer.Fail("119");
    }

    boolean isOwner(Member me, Device d) {
        return me.mid.equals(d.ownerMid);
    }

    /**
     * Registers a lock at its MAC for an owner: a known MAC (a lock deleted earlier) is taken over
     * with its record, an owned one is refused with 122. Creates the owner relation.
     */
    Device newDevice(Member owner, int dtype, String mac, String name) {
        Device d = deviceByMac(mac);
        if (d != null && d.ownerMid != null) throw new StubServer.Fail("122");
        if (d == null) {
            d = new Device();
            d.did = String.valueOf(nextDevice++);
            d.dmac = mac;
            devices.add(d);
        }
        d.dtype = dtype;
        d.dname = name;
        d.dbtname = name;
        d.dregtime = now();
        d.ownerMid = owner.mid;
        d.dpubflag = "00";
        Rel r = new Rel();
        r.id = id();
        r.did = d.did;
        r.mid = owner.mid;
        // v3 families: owner role 0 and user number "00" on the lock; v1: role 1
        boolean v3 = dtype == 1 || dtype == 2 || dtype == 41;
        r.mdrole = v3 ? 0 : 1;
        r.mdnum = v3 ? "00" : "";
        r.mcode = owner.mcode;
        r.dusrtype = 1;
        r.misdefault = 1;
        r.dsharetime = d.dregtime;
        rels.add(r);
        return d;
    }

    /** A device with fresh keys of its family, as the app's add flow leaves it (tests). */
    Device seedDevice(Member owner, int dtype, String mac, String name) {
        Device d = newDevice(owner, dtype, mac, name);
        d.dbtauthkey = digits(8);
        if (dtype == 1) {
            d.dbtoffkey = digits(10);
            d.dbtoffkeyflag = "03";
            d.dadminpass = digits(6);
            d.dadminflag = "01";
        } else if (dtype == 2) {
            d.dhotelkey = owner.mcode;
            d.dadminpass = d.dadminflag = d.dbtoffkey = d.dbtoffkeyflag = "FF";
        } else if (dtype == 11) {
            d.dstrkey = digits(12);
        } else if (dtype == 21) {
            d.dstrkey = "1";
            d.dbtoffkey = digits(10);
        } else if (dtype == 41) {
            d.publickey = hex(32);
            d.commonkey = hex(32);
            d.signkey = hex(32);
            d.serialnum = digits(4);
            d.authuserid = owner.id;
            d.keyid = owner.id;
        }
        return d;
    }

    /**
     * The owner deletes the lock: its relations, binds, queues, passwords, records, transfers and
     * links go; the device keeps its MAC and keys so that a later check answers with the key.
     */
    void removeDevice(Device d) {
        String did = d.did;
        d.ownerMid = null;
        d.adid = "";
        d.publist.clear();
        rels.removeIf(x -> x.did.equals(did));
        binds.removeIf(x -> x.did.equals(did));
        pending.removeIf(x -> x.did.equals(did));
        tempPasses.removeIf(x -> x.did.equals(did));
        records.removeIf(x -> x.did.equals(did));
        logs.removeIf(x -> x.did.equals(did));
        transfers.removeIf(x -> x.did.equals(did));
        cards.removeIf(x -> x.did.equals(did));
        for (Device o : devices) {
            if (did.equals(o.adid)) o.adid = "";
            o.publist.remove(did);
        }
    }

    /**
     * A v1 share ends (deleted, or the shared user leaves): with binds on the lock it waits in state 2
     * until the lock has wiped them (getTobedelete / updateTobedelete), else it goes at once.
     */
    void endShare(Rel r) {
        for (Bind b : binds) {
            if (b.did.equals(r.did) && b.mid.equals(r.mid)) {
                r.mdstate = 2;
                return;
            }
        }
        rels.remove(r);
    }

    /** A time-limited share whose end has passed. */
    static boolean expired(Rel r) {
        if (!"1".equals(r.dsharetype)) return false;
        long end = time(r.dendtime);
        return end > 0 && end < System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- releases

    String addRelease(String kind, String name, String type, String version, String content, int upflag, String fileName, byte[] bytes) {
        Release r = new Release();
        r.id = id();
        r.kind = kind;
        r.name = name;
        r.type = type;
        r.version = version;
        r.content = content;
        r.upflag = upflag;
        files.put(fileName, bytes);
        r.url = baseUrl + "/files/" + fileName;
        releases.add(r);
        return r.url;
    }

    /** Compares dotted versions part by part as numbers. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }
}
