/*
 * Lists the sources a consent setting can come from, and maps each one to and from a one-character
 * code.
 */
package unnamed;

/** Where a consent setting came from; each has a one-character code for the compact string form. */
public enum ConsentStatus {
    UNSET('-'),
    TCF('0'),
    API('1'),
    MANIFEST('2'),
    INITIALIZATION('3');

    private final char code;

    ConsentStatus(char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }

    /** The status with this code; UNSET for an unknown one. */
    public static ConsentStatus fromCode(char code) {
        // Searches the five constants in turn; any unknown character falls through to UNSET.
        for (ConsentStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return UNSET;
    }
}
