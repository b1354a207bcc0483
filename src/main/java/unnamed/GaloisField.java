/*
 * Builds GF(size) as power and logarithm tables, so that multiplication and inversion become table
 * lookups. GaloisPolynomial uses it for all coefficient arithmetic.
 */
package unnamed;

/**
 * The finite field GF(size), size a power of two, built from a primitive polynomial. Its
 * generator base is the power of the primitive element that a Reed-Solomon generator
 * polynomial's first root takes (0 for QR codes, 1 for Data Matrix).
 */
public final class GaloisField {
    /**
     * expTable[i] is the primitive element raised to the power i, and logTable reverses that
     * mapping.
     */
    private final int[] expTable;
    private final int[] logTable;
    private final GaloisPolynomial zero;
    private final int size;
    private final int generatorBase;

    public GaloisField(int primitive, int size, int generatorBase) {
        this.size = size;
        this.generatorBase = generatorBase;
        expTable = new int[size];
        logTable = new int[size];
        int x = 1;
        // Doubling is multiplication by x; once x reaches size it is reduced by an XOR with the
        // primitive polynomial. In GF(8) with primitive 11 (x^3+x+1) the table runs 1, 2, 4, then
        // 8^11=3, then 6, 7, 5, and expTable[7] wraps back to 1.
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x ^= primitive;
                x &= size - 1;
            }
        }
        // The loop stops before size-1 so that logTable[1] stays 0 rather than becoming size-1;
        // logTable[0] has no meaning.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zero = new GaloisPolynomial(this, new int[]{0});
    }

    public GaloisPolynomial getZero() {
        return zero;
    }

    /** coefficient · x^degree */
    public GaloisPolynomial buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException("Negative degree " + degree);
        }
        if (coefficient == 0) {
            return zero;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GaloisPolynomial(this, coefficients);
    }

    /** Addition and subtraction are both XOR in GF(2^m). */
    public static int addOrSubtract(int a, int b) {
        return a ^ b;
    }

    public int exp(int a) {
        return expTable[a];
    }

    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException("0 has no inverse");
        }
        // Because a^(size-1) = 1, the inverse's log is size-1 minus a's log; expTable[size-1]
        // being 1 covers a = 1.
        return expTable[size - logTable[a] - 1];
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Logs add modulo size-1: in GF(8), 3·5 gives exp[(3+6)%7] = exp[2] = 4.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    public int getGeneratorBase() {
        return generatorBase;
    }
}
