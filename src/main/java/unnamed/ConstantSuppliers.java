/*
 * Provides ready-made ValueSupplier objects that return a fixed value: shared instances for true,
 * false and the empty string, plus a factory that wraps any object.
 */
package unnamed;

public class ConstantSuppliers {

    public static final ValueSupplier BOOLEAN_TRUE = new ValueSupplier() {
        @Override
        public Boolean get() {
            return true;
        }
    };

    public static final ValueSupplier BOOLEAN_FALSE = new ValueSupplier() {
        @Override
        public Boolean get() {
            return false;
        }
    };

    public static final ValueSupplier STRING_EMPTY = new ValueSupplier() {
        @Override
        public String get() {
            return "";
        }
    };

    /**
     * Each call makes a new supplier capturing target; a null target gives a supplier that returns
     * null.
     */
    public static <T> ValueSupplier of(T target) {

        return new ValueSupplier() {
            @Override
            public T get() {
                return target;
            }
        };
    }
}
