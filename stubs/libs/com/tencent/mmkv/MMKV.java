// Stand-in for MMKV (com.tencent.mmkv.MMKV), whose native code can't load on a JVM: a pure-Java
// key-value store of strings. Each store is a file under <files dir>/mmkv that every change is
// appended to (put or remove) and that is replayed, then rewritten with only the live entries, when
// the store is first opened, so the data survives a restart of the app. The crypt key is not
// applied: the file is plain.
package com.tencent.mmkv;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.BufferedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MMKV {

    public static final int SINGLE_PROCESS_MODE = 1;

    private static final String DEFAULT_ID = "mmkv.default";
    private static final byte PUT = 1;
    private static final byte REMOVE = 0;

    private static File rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Map<String, String> data = new LinkedHashMap<>();

    /** Call once at start-up, before any store is opened. Returns the root dir. */
    public static String initialize(Context context) {
        synchronized (instances) {
            rootDir = new File(context.getFilesDir(), "mmkv");
            rootDir.mkdirs();
            // stores are read again from their files, as after a restart
            instances.clear();
        }
        return rootDir.getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID, SINGLE_PROCESS_MODE, null);
    }

    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        synchronized (instances) {
            if (rootDir == null) {
                throw new IllegalStateException("You should Call MMKV.initialize() first.");
            }
            MMKV kv = instances.get(mmapID);
            if (kv == null) {
                kv = new MMKV(new File(rootDir, mmapID));
                instances.put(mmapID, kv);
            }
            return kv;
        }
    }

    private MMKV(File file) {
        this.file = file;
        if (!file.exists()) return;
        int records = 0;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            while (true) {
                byte op;
                try {
                    op = in.readByte();
                } catch (EOFException end) {
                    break;
                }
                String key = readString(in);
                records++;
                if (op == PUT) {
                    data.put(key, readString(in));
                } else {
                    data.remove(key);
                }
            }
        } catch (IOException e) {
            // a record cut short by a crash: keep what was read before it
        }
        if (records > data.size()) {
            file.delete();
            for (Map.Entry<String, String> e : data.entrySet()) {
                append(PUT, e.getKey(), e.getValue());
            }
        }
    }

    /** A null value removes the key. */
    public synchronized boolean encode(String key, String value) {
        if (value == null) {
            remove(key);
            return true;
        }
        data.put(key, value);
        return append(PUT, key, value);
    }

    public synchronized String decodeString(String key) {
        return data.get(key);
    }

    public synchronized String[] allKeys() {
        return data.keySet().toArray(new String[0]);
    }

    public synchronized long count() {
        return data.size();
    }

    /** Bytes the store's file takes. */
    public synchronized long totalSize() {
        return file.length();
    }

    public synchronized void clearAll() {
        data.clear();
        file.delete();
    }

    public synchronized MMKV remove(String key) {
        if (data.remove(key) != null) {
            append(REMOVE, key, null);
        }
        return this;
    }

    private boolean append(byte op, String key, String value) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file, true))) {
            out.writeByte(op);
            writeString(out, key);
            if (value != null) writeString(out, value);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
