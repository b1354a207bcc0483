/*
 * Rebuilds a bundle by applying a downloaded copy-add patch to the shipped base bundle. The ZIP
 * type passed to the superclass governs how the rebuilt bytes are then handled.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a patch against the shipped ZIP bundle, applies it and unzips the result. The patch format (named
 * "copy-add" in the server's delta field) is the plainest one: a sequence of operations, each a byte 'C' followed by
 * a big-endian int offset and int length (copy that range of the base), or a byte 'A' followed by an int length and
 * that many bytes (add them).
 */
public class DeltaBundleDownloader extends BundleDownloader {
    static final String FORMAT = "copy-add";

    private final InputStream base;
    private final String delta;

    public DeltaBundleDownloader(Callback callback, Source source, File dir, InputStream base, String delta) {
        super(callback, source, dir, BundleLib.BundleType.ZIP);
        this.base = base;
        this.delta = delta;
    }

    @Override
    protected byte[] bundle(byte[] patch) throws IOException {
        // Only the copy-add format is understood; any other delta name, null included, fails
        // before the base is read.
        if (!FORMAT.equals(delta)) throw new IOException("Unknown delta format " + delta);
        byte[] from;
        // The base stream is read whole and then closed, even when reading fails.
        try (InputStream in = base) {
            from = readAll(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataInputStream ops = new DataInputStream(new ByteArrayInputStream(patch));
        // read() returns -1 only at the true end of the patch; a patch cut off inside an operation
        // makes readInt or readFully throw EOFException.
        for (int op; (op = ops.read()) != -1; ) {
            if (op == 'C') {
                int offset = ops.readInt();
                // For example, base "hello world" with C 0 5 then A 1 "!" gives "hello!"; an
                // offset or length outside the base throws IndexOutOfBoundsException.
                out.write(from, offset, ops.readInt());
            } else if (op == 'A') {
                byte[] added = new byte[ops.readInt()];
                ops.readFully(added);
                out.write(added);
            } else {
                throw new IOException("Bad patch operation " + op);
            }
        }
        return out.toByteArray();
    }
}
