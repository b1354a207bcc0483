/*
 * Holds one consent status per consent type in an EnumMap and converts it to and from a compact
 * string. toString writes a leading '1' and then one status code per type in enum order, which is
 * the layout fromString reads back. A type with no entry reads as UNSET and is serialized as
 * UNSET.
 */
package unnamed;

import java.util.EnumMap;

public final class ConsentStatusMap {

    /**
     * Raw typed map, so callers may put any value. getStatus and toString cast values to
     * ConsentStatus, so a value of another type fails there.
     */
    public final EnumMap statuses;

    public ConsentStatusMap() {
        this.statuses = new EnumMap(ConsentType.class);
    }

    /**
     * Copies the entries into a fresh EnumMap, so later changes to the argument don't reach this
     * instance.
     */
    public ConsentStatusMap(EnumMap map) {
        this.statuses = new EnumMap(ConsentType.class);
        statuses.putAll(map);
    }

    public static ConsentStatusMap fromString(String str) {
        EnumMap statusMap = new EnumMap(ConsentType.class);
        // A leading version char '1' is followed by one status char per consent type
        if (str.length() <= ConsentType.values().length || str.charAt(0) != '1') {
            return new ConsentStatusMap();
        }

        ConsentType[] values = ConsentType.values();
        int length = values.length;
        // Index 0 holds the version char, so status codes start at index 1.
        int statusIndex = 1;
        for (int i = 0; i < length; i++) {
            statusMap.put(values[i], ConsentStatus.fromCode(str.charAt(statusIndex)));
            statusIndex++;
        }
        return new ConsentStatusMap(statusMap);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("1");
        for (ConsentType consentType : ConsentType.values()) {
            ConsentStatus status = (ConsentStatus)statuses.get(consentType);
            if (status == null) {
                status = ConsentStatus.UNSET;
            }
            sb.append(status.getCode());
        }
        return sb.toString();
    }

    public final ConsentStatus getStatus(ConsentType consentType) {
        ConsentStatus status = (ConsentStatus)statuses.get(consentType);
        if (status != null) {
            return status;
        }
        return ConsentStatus.UNSET;
    }

    /**
     * Any code not listed, for example 10 or 20, stores UNSET instead of throwing.
     */
    public final void setStatusFromCode(ConsentType consentType, int statusCode) {
        ConsentStatus status;
        switch (statusCode) {
            case -30:
                status = ConsentStatus.TCF;
                break;
            case -20:
                status = ConsentStatus.API;
                break;
            case -10:
                status = ConsentStatus.MANIFEST;
                break;
            case 0:
                status = ConsentStatus.API;
                break;
            case 30:
                status = ConsentStatus.INITIALIZATION;
                break;
            default:
                status = ConsentStatus.UNSET;
                break;
        }
        statuses.put(consentType, status);
    }

    /**
     * A null status is stored as given and later reads back as UNSET through getStatus and
     * toString.
     */
    public final void setStatus(ConsentType consentType, ConsentStatus consentStatus) {
        statuses.put(consentType, consentStatus);
    }
}
