package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {
    public final GaloisField field;
    /**
     * Index k holds the generator of degree k. The list starts with the constant 1 and grows only
     * on demand.
     */
    public final List generators;

    public ReedSolomonEncoder(GaloisField galoisField) {
        this.field = galoisField;
        ArrayList arrayList = new ArrayList();
        this.generators = arrayList;
        arrayList.add(new GaloisPolynomial(galoisField, new int[]{1}));
    }

    public final GaloisPolynomial getGenerator(int i) {
        if (i >= this.generators.size()) {
            List list = this.generators;
            GaloisPolynomial galoisPolynomial = (GaloisPolynomial) list.get(list.size() - 1);
            // Each new generator is the previous one times the degree-one factor {1,
            // exp(size-1+base)}, so the list stays cumulative.
            for (int size = this.generators.size(); size <= i; size++) {
                GaloisField galoisField = this.field;
                GaloisPolynomial g = galoisPolynomial.multiply(new GaloisPolynomial(galoisField, new int[]{1, galoisField.exp(size - 1 + galoisField.getGeneratorBase())}));
                this.generators.add(g);
                galoisPolynomial = g;
            }
        }
        return (GaloisPolynomial) this.generators.get(i);
    }

    /**
     * The last i slots receive the remainder of data·x^i divided by the generator. For example,
     * with length 10 and i=4, slots 0-5 hold data. A 3-coefficient remainder sets slot 6 to 0 and
     * fills slots 7-9.
     */
    public void encode(int[] iArr, int i) {
        if (i != 0) {
            int length = iArr.length - i;
            if (length > 0) {
                GaloisPolynomial generator = getGenerator(i);
                int[] iArr2 = new int[length];
                System.arraycopy(iArr, 0, iArr2, 0, length);
                int[] d = new GaloisPolynomial(this.field, iArr2).multiplyByMonomial(i, 1).divide(generator)[1].getCoefficients();
                int length2 = i - d.length;
                for (int i2 = 0; i2 < length2; i2++) {
                    iArr[length + i2] = 0;
                }
                System.arraycopy(d, 0, iArr, length + length2, d.length);
                return;
            }
            throw new IllegalArgumentException("No data bytes provided");
        }
        throw new IllegalArgumentException("No error correction bytes");
    }
}
