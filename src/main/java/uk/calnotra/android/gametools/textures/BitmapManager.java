package uk.calnotra.android.gametools.textures;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import uk.calnotra.android.Pair;
import uk.calnotra.android.gametools.filesystem.Filesystem;

/**
 * Loads bitmaps from a {@link Filesystem} by key, scaling each as it is
 * decoded.
 * <p>
 * Keys are first tied to image files with
 * {@link #addReference(String, String)}; {@link #ensureLoaded(String)} then
 * decodes a key's file, once, and {@link #getBitmap(String)} gives the
 * result. Keys that name the same file share one bitmap. All methods are
 * synchronized, as loading happens on a background thread.
 * 
 * 
 */
public class BitmapManager {

    /**
     * The filesystem the images are read from.
     */
    private final Filesystem mFilesystem;

    /**
     * The factor the decoded bitmaps are scaled by.
     */
    private final float mScale;

    /**
     * The options the images are decoded with. May be null.
     */
    private final BitmapFactory.Options mOptions;

    /**
     * The path of the image file of each key.
     */
    private final Map<String, String> mPaths;

    /**
     * The loaded bitmaps, by path.
     */
    private final Map<String, Bitmap> mBitmaps;

    /**
     * Create a new {@link BitmapManager} with no keys.
     * 
     * @param filesystem the filesystem to read the images from. Must not be
     *            null.
     * @param scale the factor to scale the decoded bitmaps by; 1 keeps their
     *            size. Should be positive: a bitmap is never scaled below one
     *            pixel a side.
     * @param options the options to decode the images with. May be null.
     * 
     * @throws NullPointerException if {@code filesystem} is null.
     */
    public BitmapManager(Filesystem filesystem, float scale,
            BitmapFactory.Options options) {
        if (filesystem == null) {
            throw new NullPointerException("filesystem was null");
        }

        mFilesystem = filesystem;
        mScale = scale;
        mOptions = options;
        mPaths = new HashMap<String, String>();
        mBitmaps = new HashMap<String, Bitmap>();
    }

    /**
     * Tie a key to an image file, replacing any file it was tied to.
     * 
     * @param key the key. Must not be null.
     * @param path the path of the image in the filesystem. Must not be null.
     * 
     * @throws NullPointerException if {@code key} or {@code path} is null.
     */
    public synchronized void addReference(String key, String path) {
        if (key == null) {
            throw new NullPointerException("key was null");
        }

        if (path == null) {
            throw new NullPointerException("path was null");
        }

        mPaths.put(key, path);
    }

    /**
     * Load the bitmap of a key, unless it is already loaded.
     * 
     * @param key the key. Must not be null.
     * 
     * @throws NullPointerException if {@code key} is null.
     * @throws IOException if the key is unknown, or its image cannot be read
     *             or decoded.
     */
    public synchronized void ensureLoaded(String key) throws IOException {
        if (key == null) {
            throw new NullPointerException("key was null");
        }

        final String path = mPaths.get(key);
        if (path == null) {
            throw new IOException("no image was added for the key: " + key);
        }

        if (mBitmaps.containsKey(path)) {
            return;
        }

        final Bitmap decoded;
        final InputStream in = mFilesystem.openRead(path);
        try {
            decoded = BitmapFactory.decodeStream(in, null, mOptions);
        } finally {
            in.close();
        }

        if (decoded == null) {
            throw new IOException("could not decode the image: " + path);
        }

        mBitmaps.put(path, scale(decoded));
    }

    /**
     * Get the bitmap of a key.
     * 
     * @param key the key.
     * @return the bitmap, or null if the key is unknown or not yet loaded.
     */
    public synchronized Bitmap getBitmap(String key) {
        final String path = mPaths.get(key);

        return path == null ? null : mBitmaps.get(path);
    }

    /**
     * Scale a decoded bitmap by {@link #mScale}.
     * 
     * @param bitmap the bitmap. Must not be null.
     * @return the scaled bitmap, which is {@code bitmap} itself when the size
     *         does not change.
     */
    private Bitmap scale(Bitmap bitmap) {
        if (mScale == 1) {
            return bitmap;
        }

        // Rounded, and never less than a pixel, so a tiny image survives a small scale.
        final int width = Math.max(1, Math.round(bitmap.getWidth() * mScale));
        final int height = Math.max(1, Math.round(bitmap.getHeight() * mScale));

        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }

        return scaled;
    }

    /**
     * Read a texture definition: a JSON object whose every value is the file
     * name of the image for its key, e.g. {@code {"plane": "plane.png"}}.
     * 
     * @param definition the definition. Must not be null.
     * @param prefix the directory of the files, put before each file name,
     *            e.g. {@code "/textures/"}. Must not be null.
     * @return first, each key and the path of its image (the prefix and the
     *         file name); second, the distinct paths. Will not be null.
     * 
     * @throws NullPointerException if {@code definition} or {@code prefix} is
     *             null.
     * @throws JSONException if a value is not a string.
     */
    public static Pair<Map<String, String>, Set<String>> loadJsonTextureDefinition(
            JSONObject definition, String prefix) throws JSONException {
        if (definition == null) {
            throw new NullPointerException("definition was null");
        }

        if (prefix == null) {
            throw new NullPointerException("prefix was null");
        }

        final Map<String, String> paths = new HashMap<String, String>();
        final Set<String> distinctPaths = new HashSet<String>();

        final Iterator<String> keys = definition.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            final String path = prefix + definition.getString(key);

            paths.put(key, path);
            distinctPaths.add(path);
        }

        return Pair.make(paths, distinctPaths);
    }
}
