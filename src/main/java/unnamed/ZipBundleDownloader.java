package unnamed;

import java.io.File;

/** Downloads a whole ZIP bundle and unzips it into its directory. */
public class ZipBundleDownloader extends BundleDownloader {
    public ZipBundleDownloader(Callback callback, Source source, File dir) {
        super(callback, source, dir, BundleLib.BundleType.ZIP);
    }
}
