/*
 * Does polynomial arithmetic over a GaloisField: sums, products and long division, with every
 * result normalized by the constructor. No method here changes an instance after construction, so
 * a result may be another operand or the field's zero itself.
 */
package unnamed;

/**
 * A polynomial over a {@link GaloisField}, its coefficients from the highest degree down to the
 * constant term, without leading zeros (the zero polynomial is {0}).
 */
public final class GaloisPolynomial {
    private final GaloisField field;
    private final int[] coefficients;

    public GaloisPolynomial(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException("No coefficients");
        }
        this.field = field;
        // Strips leading zeros but keeps the last coefficient, so {0, 0, 5} becomes {5} and {0, 0}
        // becomes {0}; what is kept always goes into a new array.
        int firstNonZero = 0;
        while (firstNonZero < coefficients.length - 1 && coefficients[firstNonZero] == 0) {
            firstNonZero++;
        }
        if (coefficients[firstNonZero] == 0) {
            this.coefficients = new int[]{0};
        } else {
            this.coefficients = new int[coefficients.length - firstNonZero];
            System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
        }
    }

    public int[] getCoefficients() {
        // Returns the internal array itself; a caller that writes into it changes this polynomial.
        return coefficients;
    }

    public int getDegree() {
        return coefficients.length - 1;
    }

    public boolean isZero() {
        // Relies on normalization: only the zero polynomial has a leading 0.
        return coefficients[0] == 0;
    }

    /** The coefficient of x^degree. */
    public int getCoefficient(int degree) {
        // Coefficients run highest degree first, so degree 0 is the last element.
        return coefficients[coefficients.length - 1 - degree];
    }

    public GaloisPolynomial addOrSubtract(GaloisPolynomial other) {
        if (isZero()) {
            // Returns the other operand itself, not a copy.
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] smaller = coefficients;
        int[] larger = other.coefficients;
        if (smaller.length > larger.length) {
            smaller = other.coefficients;
            larger = coefficients;
        }
        int[] sum = new int[larger.length];
        // Aligns the constant terms: the longer polynomial's extra high terms are copied over and
        // the rest are XORed in pairs. {1, 2, 3} plus {5, 6} gives {1, 2^5, 3^6} = {1, 7, 5}.
        int lengthDiff = larger.length - smaller.length;
        System.arraycopy(larger, 0, sum, 0, lengthDiff);
        for (int i = lengthDiff; i < larger.length; i++) {
            sum[i] = GaloisField.addOrSubtract(smaller[i - lengthDiff], larger[i]);
        }
        // Equal leading terms cancel, and the constructor strips the zeros this leaves.
        return new GaloisPolynomial(field, sum);
    }

    public GaloisPolynomial multiply(GaloisPolynomial other) {
        if (isZero() || other.isZero()) {
            return field.getZero();
        }
        // Term i times term j lands at position i+j counted from the top, and each product is
        // XORed into that position.
        int[] product = new int[coefficients.length + other.coefficients.length - 1];
        for (int i = 0; i < coefficients.length; i++) {
            for (int j = 0; j < other.coefficients.length; j++) {
                product[i + j] = GaloisField.addOrSubtract(product[i + j],
                        field.multiply(coefficients[i], other.coefficients[j]));
            }
        }
        return new GaloisPolynomial(field, product);
    }

    /** this · coefficient · x^degree */
    public GaloisPolynomial multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException("Negative degree " + degree);
        }
        if (coefficient == 0) {
            return field.getZero();
        }
        // The extra slots, as many as the degree, stay zero, which shifts every term up by that
        // degree.
        int[] product = new int[coefficients.length + degree];
        for (int i = 0; i < coefficients.length; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GaloisPolynomial(field, product);
    }

    /** {quotient, remainder} of this divided by {@code other}. */
    public GaloisPolynomial[] divide(GaloisPolynomial other) {
        if (other.isZero()) {
            throw new IllegalArgumentException("Divide by 0");
        }
        GaloisPolynomial quotient = field.getZero();
        GaloisPolynomial remainder = this;
        // Each step cancels the remainder's leading term with a scaled, shifted divisor, so the
        // remainder's degree drops until it is below the divisor's; the cancelling is exact
        // because equal values XOR to 0.
        int inverseLeading = field.inverse(other.getCoefficient(other.getDegree()));
        while (remainder.getDegree() >= other.getDegree() && !remainder.isZero()) {
            int degreeDiff = remainder.getDegree() - other.getDegree();
            int scale = field.multiply(remainder.getCoefficient(remainder.getDegree()), inverseLeading);
            quotient = quotient.addOrSubtract(field.buildMonomial(degreeDiff, scale));
            remainder = remainder.addOrSubtract(other.multiplyByMonomial(degreeDiff, scale));
        }
        return new GaloisPolynomial[]{quotient, remainder};
    }
}
