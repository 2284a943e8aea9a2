/*
 * Instances keep Gson JSON files under <files or cache>/store/<tag>/<key>.json. The static methods
 * keep raw response text under <cache>/<key>/<MD5 of URL>.response. Both kinds share one static
 * lock and the same helpers, and each write goes through a .tmp file that is then renamed over the
 * target.
 */
package com.melvonor.melvonor.utils.cache;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.HttpUrl;

/**
 * Objects kept as JSON files, one folder per tag and one file per key. The static part reads the
 * last response body that a NetworkUtils client got for a URL.
 */
public class CacheStore {

    private static final String STORE = "store";
    private static final String RESPONSE_SUFFIX = ".response";
    /**
     * The lock is static, so all instances and the static methods in this process take turns on
     * the same monitor for every file access.
     */
    private static final Object LOCK = new Object();

    private final File folder;
    private final Gson gson = new Gson();

    /**
     * @param persistent true keeps the entries in the app's files, false in its cache (which the
     *                   system may empty)
     */
    public CacheStore(Context context, String tag, boolean persistent) {
        File root = persistent ? context.getFilesDir() : context.getCacheDir();
        // For example, tag "profile" with persistent false gives <cacheDir>/store/profile; the
        // folder is created by the first write.
        this.folder = new File(new File(root, STORE), tag);
    }

    /**
     * The stored object, or null when there is none.
     */
    public <T> T read(String key, Type type) throws IOException {
        File file = new File(folder, key + ".json");
        synchronized (LOCK) {
            if (!file.exists()) {
                return null;
            }
            // A missing file gives null. An empty file also gives null from Gson. Text that does
            // not fit the type throws Gson's JsonSyntaxException, not IOException.
            return gson.fromJson(readText(file), type);
        }
    }

    public void write(String key, Object value) throws IOException {
        // A null value is written with Object.class as its type; Gson stores the text null, which
        // reads back as null.
        write(key, value, value == null ? Object.class : value.getClass(), true);
    }

    /**
     * @param overwrite false keeps an entry that is already stored
     */
    public void write(String key, Object value, Type type, boolean overwrite) throws IOException {
        File file = new File(folder, key + ".json");
        synchronized (LOCK) {
            // With overwrite false, the existence check and the write run under one lock, so two
            // such writers in this process cannot both write.
            if (!overwrite && file.exists()) {
                return;
            }
            writeText(file, gson.toJson(value, type));
        }
    }

    public static void clear(Context context, String tag) {
        synchronized (LOCK) {
            deleteAll(new File(new File(context.getFilesDir(), STORE), tag));
            deleteAll(new File(new File(context.getCacheDir(), STORE), tag));
        }
    }

    /**
     * The last body received for this URL by the client of this key, or null.
     */
    public static String readResponse(Context context, HttpUrl url, String key) {
        File file = responseFile(context, url, key);
        synchronized (LOCK) {
            try {
                return file.exists() ? readText(file) : null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static void writeResponse(Context context, HttpUrl url, String key, String body) {
        synchronized (LOCK) {
            try {
                // An IOException is printed and swallowed, so a failed cache write does not fail
                // the network call that triggered it.
                writeText(responseFile(context, url, key), body);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every kept response, whatever its key.
     */
    public static void clearResponses(Context context) {
        synchronized (LOCK) {
            // Walks the whole cache directory, store folders included, but deletes only files
            // ending in .response; the folders themselves stay.
            deleteResponses(context.getCacheDir());
        }
    }

    // Kept in the cache folder named by the key, as SessionPrefs.clearCache expects.
    private static File responseFile(Context context, HttpUrl url, String key) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.toString().getBytes(StandardCharsets.UTF_8));
            // %032x pads the unsigned digest to 32 hex digits, so every URL gets a name of the
            // same length.
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            name = Integer.toHexString(url.toString().hashCode());
        }
        return new File(new File(context.getCacheDir(), key), name + RESPONSE_SUFFIX);
    }

    private static void deleteResponses(File file) {
        // listFiles returns null for a plain file or a missing path; this is how files are told
        // apart from folders here.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteResponses(child);
            }
        } else if (file.getName().endsWith(RESPONSE_SUFFIX)) {
            file.delete();
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        // Children are deleted first because File.delete cannot remove a folder that still has
        // entries.
        file.delete();
    }

    private static String readText(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            int count;
            while (offset < bytes.length && (count = in.read(bytes, offset, bytes.length - offset)) > 0) {
                offset += count;
            }
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void writeText(File file, String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // The rename happens after the temp file is closed; if it fails, the .tmp file stays and
        // an IOException is thrown.
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
    }
}
