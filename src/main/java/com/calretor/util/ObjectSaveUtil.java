/*
 * Stores a single object in an app-private file by Java serialization and reads it back; each save
 * replaces the previous file, and neither method throws.
 */
package com.calretor.util;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the logged-in user (Member.DataBean) in a private file, Java serialized.
 */
public class ObjectSaveUtil {
    private static final String FILE_NAME = "member.obj";

    public static void saveObject(Context context, Object object) {
        // An object that is not serializable fails here, and the error is only printed, so the
        // caller gets no signal.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * null when nothing was saved yet.
     */
    public static Object readObject(Context context) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME))) {
            Object object = in.readObject();
            return object;
        } catch (Exception e) {
            // Any read failure returns null, not just a missing file.
            return null;
        }
    }
}
