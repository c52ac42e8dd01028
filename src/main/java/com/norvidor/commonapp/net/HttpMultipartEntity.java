/*
 * Builds a multipart/form-data request body from an object's fields by reflection. The constructor
 * snapshots names and values from getFields, and getContentLength precomputes the exact byte
 * count. writeTo then emits the same parts in the same order, and BroadLinkAccessor.connect relies
 * on the two agreeing for fixed-length streaming. getFields also turns query params into URL
 * pairs.
 */
package com.norvidor.commonapp.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data body built from the fields of a param object: a file part for each File
 * field, a text part for every other non-null field, the part named after the field. Counts the
 * bytes written and reports them to the listener.
 */
public class HttpMultipartEntity {

    public static interface ProgressListener {
        void transferred(long num);
    }

    private static final String CRLF = "\r\n";

    private String mBoundary;

    /**
     * Parallel lists: mNames at index i names the value at index i of mValues.
     */
    private List<String> mNames = new ArrayList<String>();

    private List<Object> mValues = new ArrayList<Object>();

    private ProgressListener mListener;

    public HttpMultipartEntity(Object param, ProgressListener listener) {
        // Fixed for the entity's lifetime, so getContentType, getContentLength and writeTo all see
        // the same boundary.
        mBoundary = "----BLBoundary" + System.currentTimeMillis();
        mListener = listener;
        for (Map.Entry<String, Object> entry : getFields(param).entrySet()) {
            mNames.add(entry.getKey());
            mValues.add(entry.getValue());
        }
    }

    /**
     * The non-null, non-static fields of obj, superclass fields first, by field name.
     */
    static Map<String, Object> getFields(Object obj) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        if (obj == null) {
            return result;
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // Walks up to but not including Object; inserting at 0 puts the top superclass first, e.g.
        // for C extends B extends A the list is A, B, C.
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                // Static constants such as serialVersionUID, and compiler-made fields such as an
                // inner class's outer reference, are left out.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    // Null references are dropped, but primitives are boxed and always kept, so an
                    // int field of 0 is still sent as "0".
                    if (value != null) {
                        // A subclass field named like a superclass field overwrites its value but
                        // keeps the superclass's place in the order.
                        result.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    // field left out
                }
            }
        }
        return result;
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    /**
     * Head of part i: the boundary line, a Content-Disposition naming the field (with the file's
     * own name, without directory, for a File), a content type and the blank line.
     */
    private String partHead(int i) {
        StringBuilder head = new StringBuilder();
        head.append("--").append(mBoundary).append(CRLF);
        Object value = mValues.get(i);
        if (value instanceof File) {
            head.append("Content-Disposition: form-data; name=\"").append(mNames.get(i))
                    .append("\"; filename=\"").append(((File) value).getName()).append("\"").append(CRLF);
            head.append("Content-Type: application/octet-stream").append(CRLF);
        } else {
            head.append("Content-Disposition: form-data; name=\"").append(mNames.get(i)).append("\"").append(CRLF);
            head.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
        }
        head.append(CRLF);
        return head.toString();
    }

    private byte[] textBytes(Object value) throws IOException {
        return String.valueOf(value).getBytes("UTF-8");
    }

    private byte[] tail() throws IOException {
        return ("--" + mBoundary + "--" + CRLF).getBytes("UTF-8");
    }

    public long getContentLength() throws IOException {
        long length = 0;
        for (int i = 0; i < mValues.size(); i++) {
            Object value = mValues.get(i);
            length += partHead(i).getBytes("UTF-8").length;
            // File parts count the file's current size, so the file must not change between this
            // call and writeTo.
            length += value instanceof File ? ((File) value).length() : textBytes(value).length;
            length += CRLF.length();
        }
        // The tail adds the boundary length plus six bytes: two dashes before it, two after it,
        // and CRLF.
        return length + tail().length;
    }

    public void writeTo(OutputStream out) throws IOException {
        long written = 0;
        for (int i = 0; i < mValues.size(); i++) {
            Object value = mValues.get(i);
            // written is cumulative, so the listener always gets the running total, and its last
            // value equals getContentLength.
            written = write(out, partHead(i).getBytes("UTF-8"), written);
            if (value instanceof File) {
                InputStream in = new FileInputStream((File) value);
                try {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        written += count;
                        if (mListener != null) {
                            // Reported after every file chunk, so a large file gives many calls on
                            // the writing thread.
                            mListener.transferred(written);
                        }
                    }
                } finally {
                    in.close();
                }
            } else {
                written = write(out, textBytes(value), written);
            }
            written = write(out, CRLF.getBytes("UTF-8"), written);
        }
        write(out, tail(), written);
        out.flush();
    }

    private long write(OutputStream out, byte[] data, long written) throws IOException {
        out.write(data);
        written += data.length;
        if (mListener != null) {
            mListener.transferred(written);
        }
        return written;
    }
}
