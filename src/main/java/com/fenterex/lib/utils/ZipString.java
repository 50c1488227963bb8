/*
 * Turns text into a compact printable string and back. json2ZipString writes the UTF-8 bytes
 * through GZIP and Base64-encodes the result without line breaks. zipString2Json undoes the two
 * steps in reverse order. In both directions, null or empty input and any failure give "", so a
 * caller cannot tell an empty value from a broken one.
 */
package com.fenterex.lib.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** A stored value's compressed text form: GZIP, then Base64; "" stays "". */
public final class ZipString {
    public static String json2ZipString(String json) {
        if (json == null || json.isEmpty()) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
            // The stream is closed before its buffer is read so that the GZIP trailer gets
            // written; without it the bytes would not read back whole.
            gzip.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }

    /** Text that is not in this form gives "". */
    public static String zipString2Json(String zip) {
        if (zip == null || zip.isEmpty()) {
            return "";
        }
        try {
            // Bad Base64 throws IllegalArgumentException and a bad GZIP header throws IOException,
            // so both reach the catch below and give "".
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(zip, Base64.NO_WRAP)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Each pass copies up to 1024 bytes, and the loop stops when read reports the end of
            // the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }
}
