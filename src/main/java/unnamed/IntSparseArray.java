package unnamed;

/** Objects keyed by int. */
public class IntSparseArray extends android.util.SparseArray<Object> {
}
