package unnamed;

/** Background work. */
public interface BgHelper {
}
