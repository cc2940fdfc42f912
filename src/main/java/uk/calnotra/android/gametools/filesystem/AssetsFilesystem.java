package uk.calnotra.android.gametools.filesystem;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link Filesystem} over an application's assets: the path
 * {@code "/levels/level1.level"} is the asset {@code "levels/level1.level"}.
 *
 */
public class AssetsFilesystem implements Filesystem {

    /**
     * The assets read.
     */
    private final AssetManager mAssets;

    /**
     * Create a new {@link AssetsFilesystem}.
     *
     * @param assets the assets to read. Must not be null.
     *
     * @throws NullPointerException if {@code assets} is null.
     */
    public AssetsFilesystem(AssetManager assets) {
        if (assets == null) {
            throw new NullPointerException("assets was null");
        }

        mAssets = assets;
    }

    @Override
    public InputStream openRead(String path) throws IOException {
        if (path == null) {
            throw new NullPointerException("path was null");
        }

        return mAssets.open(toAssetPath(path));
    }

    /**
     * A directory that does not exist lists as empty; null is returned only
     * when the assets cannot be read.
     */
    @Override
    public String[] enumerate(String directory) {
        if (directory == null) {
            throw new NullPointerException("directory was null");
        }

        try {
            return mAssets.list(toAssetPath(directory));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Turn a path of this filesystem into an asset path.
     *
     * @param path the path. Must not be null.
     * @return the path without leading and trailing slashes, e.g.
     *         {@code "levels"} for {@code "/levels/"}, and {@code ""} for the
     *         root.
     */
    private static String toAssetPath(String path) {
        int start = 0;
        int end = path.length();

        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }

        return path.substring(start, end);
    }
}
