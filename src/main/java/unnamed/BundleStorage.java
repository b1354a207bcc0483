/*
 * Reads the shipped bundle and its info from the app's assets. readInfo parses the info,
 * readRawInfo returns the same text unparsed for saving, and unpack writes the bundle into the
 * files directory under a folder named by its hash.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;

/**
 * The bundle shipped in the assets: {@code bundleLoaderBundle.dat} (a ZIP bundle, also the base for deltas) and its
 * stored info {@code bundleLoaderBundle.json} (the server's answer for it).
 */
public final class BundleStorage {
    static final String BUNDLE_ASSET = "bundleLoaderBundle.dat";
    static final String INFO_ASSET = "bundleLoaderBundle.json";

    private BundleStorage() {
    }

    public static BundleInfo readInfo(Context context) throws IOException, JSONException, InvalidBundleInfoException {
        return BundleInfo.fromJson(readAsset(context, INFO_ASSET));
    }

    /** The stored info as text, or null when it cannot be read. */
    public static String readRawInfo(Context context) {
        try {
            return readAsset(context, INFO_ASSET);
        } catch (IOException e) {
            return null;
        }
    }

    private static String readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            return new String(BundleDownloader.readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** Unzips (ZIP) or copies (FILE) the shipped bundle to filesDir/&lt;hash&gt; and returns that path. */
    public static String unpack(Context context, BundleLib.BundleType type, BundleLib.Log log, BundleInfo info) throws IOException {
        // Keyed by hash, so unpacking the same bundle twice writes into the same directory over
        // the old files.
        File target = new File(context.getFilesDir(), info.getHash());
        byte[] bytes;
        try (InputStream in = context.getAssets().open(BUNDLE_ASSET)) {
            bytes = BundleDownloader.readAll(in);
        }
        // Goes through the downloader's writer, so ZIP entries get the same check against paths
        // outside target.
        BundleDownloader.write(type, bytes, target);
        log.log("AlBlLib", "Unpacked " + BUNDLE_ASSET + " to " + target);
        return target.getAbsolutePath();
    }
}
