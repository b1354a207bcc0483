/*
 * Looks up a string in a two-level LookupTable, first keyed by the URI's text and then by name.
 */
package unnamed;

public final class UriValueLookup {

  public final LookupTable values;

  public UriValueLookup(LookupTable map) {
    values = map;
  }

  public final String lookupString(android.net.Uri uri, String context, String packageName, String name) {
    LookupTable map = null;
    if (uri != null) {
      map = (LookupTable) values.get(uri.toString());
    }
    // A null uri, or no inner table stored for it, returns null.
    if (map == null) {
      return null;
    }
    return (String) map.get("".concat(name));
  }
}
