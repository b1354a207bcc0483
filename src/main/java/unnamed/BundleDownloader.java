/*
 * A thread that gets and installs one bundle. run reads bytes from the Source, passes them through
 * the bundle hook, writes the result to the target by type and reports its SHA-256 through the
 * callback. write and readAll also unpack the shipped asset; run is final, so subclasses can
 * change only the bundle hook.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Gets a bundle's bytes from its source on its own thread, writes the bundle to its target (unzipped into a directory
 * for ZIP, the file itself for FILE) and reports the hash of the bundle's bytes: lowercase hex SHA-256, the digest
 * the bundle server's expectedHash uses.
 */
public abstract class BundleDownloader extends Thread {
    public interface Callback extends BundleLib.Log {
        /** Success: (null, hash); failure: (exception, null). */
        void onDownloaded(Exception e, String hash);
    }

    public abstract static class Source {
        /**
         * Returns the whole payload; an IOException ends the download as a failure.
         */
        public abstract byte[] read() throws IOException;
    }

    /** Content carried in the server's answer, base64. */
    public static class DirectSource extends Source {
        private final String content;

        public DirectSource(String content) {
            this.content = content;
        }

        @Override
        public byte[] read() {
            // Malformed base64 makes decode throw IllegalArgumentException, which run reports as a
            // failure.
            return Base64.decode(content, Base64.DEFAULT);
        }
    }

    public static class UrlSource extends Source {
        private final String url;

        public UrlSource(String url) {
            this.url = url;
        }

        @Override
        public byte[] read() throws IOException {
            return BundleApi.get(url);
        }
    }

    private final Callback callback;
    private final Source source;
    private final File target;
    private final BundleLib.BundleType type;

    protected BundleDownloader(Callback callback, Source source, File target, BundleLib.BundleType type) {
        super("BundleDownloader");
        this.callback = callback;
        this.source = source;
        this.target = target;
        this.type = type;
    }

    /** The bundle's bytes made from what the source gave. */
    protected byte[] bundle(byte[] downloaded) throws IOException {
        // By default the downloaded bytes are the bundle; an override may build the bundle from
        // them, and run hashes the result, not the download.
        return downloaded;
    }

    @Override
    public final void run() {
        String hash;
        try {
            byte[] bundle = bundle(source.read());
            write(type, bundle, target);
            // Hashed only after the write succeeded, so a reported hash belongs to bytes that are
            // now on disk.
            hash = sha256Hex(bundle);
            callback.log("AlBlLib", "Wrote " + bundle.length + " bytes to " + target);
        } catch (Exception e) {
            callback.onDownloaded(e, null);
            return;
        }
        // Outside the try so that a throwing callback is not called a second time with an error.
        callback.onDownloaded(null, hash);
    }

    static void write(BundleLib.BundleType type, byte[] bundle, File target) throws IOException {
        if (type == BundleLib.BundleType.FILE) {
            // FILE type stores the bytes as one file, creating missing parent directories first.
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                out.write(bundle);
            }
            return;
        }
        // The trailing separator stops a sibling such as target-2 from passing the prefix check
        // for target.
        String root = target.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bundle))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(target, entry.getName());
                // Rejects an entry whose resolved path leaves the target, such as ../x under
                // directory d; files written for earlier entries remain.
                if (!out.getCanonicalPath().startsWith(root)) throw new IOException("Bundle entry outside its directory: " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream o = new FileOutputStream(out)) {
                    // On a ZipInputStream, readAll reads only the current entry, up to its end.
                    o.write(readAll(in));
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads to the end of the stream in 8 KiB chunks and leaves the stream open.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static String sha256Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, 64 characters in all; byte 0x0a
            // gives 0a.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
