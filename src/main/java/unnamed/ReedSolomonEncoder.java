/*
 * Computes Reed-Solomon error-correction symbols over a GaloisField and writes them into the tail
 * of a message array. Generator polynomials are built incrementally and cached by degree in
 * generators, so repeated encodes with the same ecCount reuse one polynomial. encode takes the
 * generator of degree ecCount, divides the shifted data by it and copies the remainder in place.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {
    public final GaloisField field;
    /**
     * Index d holds the generator of degree d. Index 0 is the constant polynomial 1 seeded by the
     * constructor, which getGenerator extends from.
     */
    public final List generators;

    public ReedSolomonEncoder(GaloisField galoisField) {
        this.field = galoisField;
        this.generators = new ArrayList();
        this.generators.add(new GaloisPolynomial(galoisField, new int[]{1}));
    }

    public final GaloisPolynomial getGenerator(int degree) {
        if (degree >= this.generators.size()) {
            GaloisPolynomial previous = (GaloisPolynomial) this.generators.get(this.generators.size() - 1);
            // Each new degree multiplies the previous generator by a linear factor with
            // coefficients 1 and exp(size-1+generatorBase). For example, with only degree 0
            // cached, getGenerator(3) appends degrees 1, 2 and 3 using exp(base), exp(base+1) and
            // exp(base+2).
            for (int size = this.generators.size(); size <= degree; size++) {
                GaloisField galoisField = this.field;
                GaloisPolynomial g = previous.multiply(new GaloisPolynomial(galoisField, new int[]{1, galoisField.exp(size - 1 + galoisField.getGeneratorBase())}));
                this.generators.add(g);
                previous = g;
            }
        }
        return (GaloisPolynomial) this.generators.get(degree);
    }

    /**
     * The last ecCount slots receive the remainder of data·x^ecCount divided by the generator. For
     * example, with length 10 and ecCount=4, slots 0-5 hold data. A 3-coefficient remainder sets
     * slot 6 to 0 and fills slots 7-9.
     */
    public void encode(int[] message, int ecCount) {
        if (ecCount != 0) {
            // Only the first dataLength entries are read as data, and every tail entry is
            // overwritten, whatever it held before.
            int dataLength = message.length - ecCount;
            if (dataLength > 0) {
                GaloisPolynomial generator = getGenerator(ecCount);
                int[] data = new int[dataLength];
                System.arraycopy(message, 0, data, 0, dataLength);
                // Shifting by ecCount makes room for the check symbols, and element 1 of divide's
                // result is the remainder.
                int[] remainder = new GaloisPolynomial(this.field, data).multiplyByMonomial(ecCount, 1).divide(generator)[1].getCoefficients();
                int zeroCount = ecCount - remainder.length;
                for (int i = 0; i < zeroCount; i++) {
                    message[dataLength + i] = 0;
                }
                System.arraycopy(remainder, 0, message, dataLength + zeroCount, remainder.length);
                return;
            }
            throw new IllegalArgumentException("No data bytes provided");
        }
        throw new IllegalArgumentException("No error correction bytes");
    }
}
