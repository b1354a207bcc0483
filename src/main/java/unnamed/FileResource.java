package unnamed;

import java.io.File;

/**
 * Adds no behaviour of its own and passes the file to FileStorage.
 */
public class FileResource extends FileStorage {
    public FileResource(File file) {
        super(file);
    }
}
