/*
 * Holds one file reference for its owner; nothing is read or written here.
 */
package unnamed;

import java.io.File;

/** Keeps a file. */
public class FileStorage {
    private final File file;

    public FileStorage(File file) {
        this.file = file;
    }

    public File get() {
        return file;
    }
}
