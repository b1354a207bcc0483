/*
 * Names the four consent kinds; reordering them moves each one's place in stored strings.
 */
package unnamed;

/** The kinds of measurement consent; the declaration order gives each one's place in the compact string form. */
public enum ConsentType {
    AD_STORAGE,
    ANALYTICS_STORAGE,
    AD_USER_DATA,
    AD_PERSONALIZATION
}
