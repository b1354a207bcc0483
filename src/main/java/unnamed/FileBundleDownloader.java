/*
 * A bundle downloader of FILE type, given the bundle's own file path instead of a directory.
 */
package unnamed;

import java.io.File;

/** Downloads a single-file bundle; the file itself is the bundle's path. */
public class FileBundleDownloader extends BundleDownloader {
    public FileBundleDownloader(Callback callback, Source source, File file) {
        super(callback, source, file, BundleLib.BundleType.FILE);
    }
}
