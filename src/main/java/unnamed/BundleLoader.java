/*
 * Loads a downloadable bundle. run() first obtains an advertiser ID, then calls fetchBundleInfo
 * when preferences hold no bundle path, or checkForUpdate when they do. The server reply is kept
 * in remoteInfo and handed to loadExistingOrDownload. That method either reuses the current
 * bundle, re-unpacks stored data whose hash matches, or starts a downloader that later calls
 * onDownloaded. Results reach the listener through onFinished, or through fallbackToLocal, which
 * tries a local bundle and otherwise calls onNoBundleFound. Elapsed times in the logs are measured
 * from startTimeMillis.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements Runnable so run() starts the load, and BundleDownloader.Callback so downloaders send
 * log lines and their completion back through log and onDownloaded.
 */
public class BundleLoader implements Runnable, BundleDownloader.Callback {
    /**
     * Captured at construction; every "after N ms" log value is measured from this instant.
     */
    public final long startTimeMillis;

    public final Context context;
    public final BundleLib.BundleType bundleType;
    public final Environment environment;
    public final BundleLib.Listener logger;
    public final String overrideAdvertiserId;
    /**
     * Hash of the stored bundle info, read only for ZIP bundles; it stays null for other types or
     * when reading fails, and is sent with both fetch and update requests.
     */
    public final String baseHash;
    public final String bundleKey;

    /**
     * Null until the advertising-ID callback in run() sets it, which happens before any request is
     * built.
     */
    public String advertiserId;
    /**
     * Path stored in preferences when loadExistingOrDownload starts; after a new bundle is saved,
     * this directory is deleted.
     */
    public String currentBundlePath;
    /**
     * Set by the fetch or update success callback before loadExistingOrDownload runs; onDownloaded
     * reads its hash, expected hash, id and version.
     */
    public BundleInfo remoteInfo;

    public BundleLoader(Context context, BundleLib.BundleType bundleType, Environment environment, BundleLib.Listener logger, String advertiserId) {
        this.startTimeMillis = System.currentTimeMillis();
        this.context = context;
        this.bundleType = bundleType;
        this.environment = environment;
        this.logger = logger;
        this.overrideAdvertiserId = advertiserId;
        String baseHash = null;
        // A read or parse failure is only logged and baseHash stays null, so construction still
        // succeeds without a base hash.
        if (bundleType == BundleLib.BundleType.ZIP) {
            try {
                BundleInfo response = BundleStorage.readInfo(context);
                baseHash = response.getHash();
                logger.log("AlBlLib", "Found baseHash " + baseHash + " after " + elapsedMillis() + " ms");
            } catch (IOException | JSONException | InvalidBundleInfoException e) {
                logger.logError(new RuntimeException("Failed to parse stored bundle response metadata", e));
            }
        }
        this.baseHash = baseHash;
        this.bundleKey = BundlePreferences.getBundleKey(context);
        this.advertiserId = null;
        this.currentBundlePath = null;
        this.remoteInfo = null;
    }

    private long elapsedMillis() {
        return System.currentTimeMillis() - startTimeMillis;
    }

    /**
     * Logs the cause, then offers a bundle from BundleLib.initLocal; if that yields null, the
     * listener gets onNoBundleFound instead of onFinished.
     */
    private void fallbackToLocal(Exception e) {
        logger.logError(e);
        BundleLib.LoadedBundle local = BundleLib.initLocal(context, bundleType, logger);
        if (local != null) {
            logger.log("AlBlLib", "Using fallback local bundle " + local.getPath() + " after " + elapsedMillis() + " ms");
            logger.onFinished(local);
        } else {
            logger.log("AlBlLib", "Failed to provide local bundle after " + elapsedMillis() + " ms");
            logger.onNoBundleFound();
        }
    }

    /**
     * Tries three ways in order: keep the current bundle, re-unpack locally stored data with the
     * same hash, or download.
     */
    private void loadExistingOrDownload() {
        this.currentBundlePath = BundlePreferences.getBundlePath(context);
        // The target is a file in the app's files directory named by the remote hash, so an
        // unchanged hash yields the same absolute path as the stored one.
        File file = new File(context.getFilesDir(), remoteInfo.getHash());

        if (this.currentBundlePath != null && file.getAbsolutePath().equalsIgnoreCase(this.currentBundlePath)) {
            logger.log("AlBlLib", "File hash did not change, using old bundle at " + currentBundlePath + " after " + elapsedMillis() + " ms");
            String id = BundlePreferences.getBundleId(context);
            logger.onFinished(new BundleLib.LoadedBundle(currentBundlePath, BundlePreferences.getBundleVersion(context), id));
            return;
        }

        // Any exception on this path, such as missing or unreadable stored info, is logged and
        // control falls through to the download.
        try {
            BundleInfo response = BundleStorage.readInfo(context);
            if (remoteInfo.getHash().equalsIgnoreCase(response.getHash())) {
                logger.log("AlBlLib", "No need to download, using existing file after " + elapsedMillis() + " ms");
                String unpackedPath = BundleStorage.unpack(context, bundleType, this, response);
                logger.log("AlBlLib", "Unpacked old bundle after " + elapsedMillis() + " ms");
                // Preferences are saved with the unpacked path before the old directory is
                // deleted, so a failed cleanup is only logged and the new bundle is still used.
                BundlePreferences.save(context, BundleStorage.readRawInfo(context), response.getId(), unpackedPath, response.getHash(), response.getVersion());

                if (this.currentBundlePath != null && !deleteRecursively(new File(this.currentBundlePath))) {
                    logger.log("AlBlLib", "Failed to clean old directory at " + this.currentBundlePath + " after " + elapsedMillis() + " ms");
                }

                logger.log("AlBlLib", "Done loading old bundle after " + elapsedMillis() + " ms");
                logger.onFinished(new BundleLib.LoadedBundle(unpackedPath, response.getVersion(), response.getId()));

                return;
            }
        } catch (Exception e) {
            logger.log("AlBlLib", "Failed to use offline bundle after " + elapsedMillis() + " ms");
            logger.logError(e);
        }

        logger.log("AlBlLib", "Downloading " + remoteInfo.getUrl() + " to " + file.getAbsolutePath() + " after " + elapsedMillis() + " ms");

        // Inline content in the response is used directly; only when it is null is the bundle
        // fetched from the URL.
        BundleDownloader.Source source = remoteInfo.getContent() != null ? new BundleDownloader.DirectSource(remoteInfo.getContent()) : new BundleDownloader.UrlSource(remoteInfo.getUrl());
        switch (bundleType) {
            case ZIP -> {
                // A delta download needs both a delta base and a delta; it applies the delta to
                // the bundled asset stream. Otherwise the full zip is downloaded.
                if (remoteInfo.getDeltaBase() != null && remoteInfo.getDelta() != null) {
                    try {
                        InputStream base = context.getAssets().open("bundleLoaderBundle.dat");
                        new DeltaBundleDownloader(BundleLoader.this, source, file, base, remoteInfo.getDelta()).start();
                    } catch (IOException e) {
                        // This exception is rethrown unchecked rather than passed to
                        // fallbackToLocal.
                        throw new RuntimeException("Failed to extract delta bundle", e);
                    }
                } else {
                    new ZipBundleDownloader(BundleLoader.this, source, file).start();
                }
            }
            case FILE -> new FileBundleDownloader(BundleLoader.this, source, file).start();
            default -> throw new RuntimeException("Unknown type " + bundleType.name());
        }
    }

    /**
     * Returns true only if every child and f itself were deleted. listFiles gives null when f is
     * not a directory (or cannot be listed), and then f is simply deleted. After a child fails,
     * the remaining children are still tried, but f is left in place and false is returned. For
     * example, a directory holding one file that refuses deletion returns false and keeps the
     * directory.
     */
    public static boolean deleteRecursively(File f) {
        File[] files = f.listFiles();
        if (files == null) {
            return f.delete();
        }

        boolean success = true;
        for (File c : files) {
            if (c.isDirectory()) {
                if (deleteRecursively(c) && success) {
                    success = true;
                } else {
                    success = false;
                }
            } else {
                if (c.delete() && success) {
                    success = true;
                } else {
                    success = false;
                }
            }
        }
        if (success) {
            return f.delete();
        } else {
            return false;
        }
    }

    /**
     * First-download request, built without a bundle id; on success the reply goes through the
     * same path as an update.
     */
    private void fetchBundleInfo() {
        Map<String, String> params = RequestParams.forFetch(context, advertiserId, baseHash, bundleKey);
        new BundleApi(environment).fetch(params, new BundleApi.Callback() {
            @Override
            public void onSuccess(BundleInfo response) {
                logger.log("AlBlLib", "Got response from server for fetch, checking download from " + response.getUrl() + " after " + elapsedMillis() + " ms");
                remoteInfo = response;
                loadExistingOrDownload();
            }

            @Override
            public void onFailure(Exception e) {
                logger.log("AlBlLib", "Failed to fetch bundle info after " + elapsedMillis() + " ms");
                fallbackToLocal(e);
            }
        }, context);
    }

    /**
     * Same as fetchBundleInfo, except the request also carries the bundle id stored in
     * preferences.
     */
    public final void checkForUpdate() {
        Map<String, String> params = RequestParams.forUpdate(context, advertiserId, baseHash, bundleKey, BundlePreferences.getBundleId(context));
        new BundleApi(environment).update(params, new BundleApi.Callback() {
            @Override
            public void onSuccess(BundleInfo response) {
                logger.log("AlBlLib", "Got response from server for update, checking download from " + response.getUrl() + " after " + elapsedMillis() + " ms");
                remoteInfo = response;
                loadExistingOrDownload();
            }

            @Override
            public void onFailure(Exception e) {
                logger.log("AlBlLib", "Failed to update bundle info after " + elapsedMillis() + " ms");
                fallbackToLocal(e);
            }
        }, context);
    }

    @Override
    public void run() {
        logger.log("AlBlLib", "Using environment " + environment.name());
        AdvertisingIdProvider.fetch(context, id -> {
            // An override ID is honoured only in the SANDBOX environment; otherwise the fetched ID
            // is used, even when an override was given.
            if (overrideAdvertiserId != null && environment == Environment.SANDBOX) {
                advertiserId = overrideAdvertiserId;
            } else {
                advertiserId = id;
            }
            logger.log("AlBlLib", "Using advertiser ID " + advertiserId + " after " + elapsedMillis() + " ms");
            String path = BundlePreferences.getBundlePath(context);
            if (path == null) {
                logger.log("AlBlLib", "No bundle found, starting first download after " + elapsedMillis() + " ms");
                fetchBundleInfo();
            } else {
                logger.log("AlBlLib", "Existing bundle found at " + path + " after " + elapsedMillis() + " ms");
                checkForUpdate();
            }
        });
    }

    @Override
    public void log(String tag, String msg) {
        logger.log(tag, msg + " after " + elapsedMillis() + " ms");
    }

    @Override
    public void onDownloaded(Exception e, String hash) {
        if (e != null) {
            logger.log("AlBlLib", "Failed to download bundle file after " + elapsedMillis() + " ms");
            fallbackToLocal(new RuntimeException("Failed to download bundle", e));
        } else {
            File file = new File(context.getFilesDir(), remoteInfo.getHash());
            if (!hash.equalsIgnoreCase(remoteInfo.getExpectedHash())) {
                logger.log("AlBlLib", "Download failed, hashes don't match after " + elapsedMillis() + " ms");
                // On a mismatch the new file is removed, so a bad download is not left under the
                // hash-named path.
                if (!deleteRecursively(file)) {
                    logger.log("AlBlLib", "Failed to clean new bundle at " + file.getAbsolutePath() + " after " + elapsedMillis() + " ms");
                }
                fallbackToLocal(new RuntimeException("Failed to verify bundle - hashes do not match"));
                return;
            }
            logger.log("AlBlLib", "Finished download after " + elapsedMillis() + " ms");
            // The new bundle is recorded under its absolute path before the previous bundle
            // directory is removed.
            BundlePreferences.save(context, BundleStorage.readRawInfo(context), remoteInfo.getId(), file.getAbsolutePath(), remoteInfo.getHash(), remoteInfo.getVersion());

            if (currentBundlePath != null && !deleteRecursively(new File(currentBundlePath))) {
                logger.log("AlBlLib", "Failed to clean old bundle at " + currentBundlePath + " after " + elapsedMillis() + " ms");
            }

            logger.log("AlBlLib", "Done loading new bundle after " + elapsedMillis() + " ms");
            logger.onFinished(new BundleLib.LoadedBundle(file.getAbsolutePath(), remoteInfo.getVersion(), remoteInfo.getId()));
        }
    }

}
