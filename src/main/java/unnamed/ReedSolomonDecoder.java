/*
 * Corrects an array of symbols in place over the field GenericGF.f. decode computes twoS syndrome
 * values from received and returns 0 at once if all are zero. Otherwise it runs
 * runEuclideanAlgorithm on field.b(twoS, 1) and the syndrome polynomial to get sigma and omega.
 * findErrorLocations scans the field for values where sigma gives zero, and findErrorMagnitudes
 * turns omega, sigma and those locations into one correction per location. decode applies each
 * correction to received and returns the number of locations; any step that cannot proceed throws
 * ErrorCorrectionException.
 */
package unnamed;

public final class ReedSolomonDecoder {

    public final GenericGF field;

    public ReedSolomonDecoder() {
        this.field = GenericGF.f;
    }

    public int decode(int[] received, int twoS, int[] erasures) throws ErrorCorrectionException {
        GenericGFPoly poly = new GenericGFPoly(field, received);
        int[] syndromeCoefficients = new int[twoS];
        boolean noError = true;
        // x runs from twoS down to 1 and lands at index twoS - x: with twoS = 4, indices 0 to 3
        // hold the values for x = 4, 3, 2, 1.
        for (int x = twoS; x > 0; x--) {
            int eval = poly.b(field.c(x));
            syndromeCoefficients[twoS - x] = eval;
            if (eval != 0) {
                noError = false;
            }
        }
        // With all syndrome values zero, received is left as it is and 0 is returned.
        if (noError) {
            return 0;
        }
        GenericGFPoly knownErrors = field.d();
        for (int erasure : erasures) {
            int coefficient = field.c(received.length - 1 - erasure);
            GenericGFPoly term = new GenericGFPoly(field, new int[]{field.j(0, coefficient), 1});
            knownErrors = knownErrors.g(term);
        }
        GenericGFPoly syndrome = new GenericGFPoly(field, syndromeCoefficients);
        GenericGFPoly[] sigmaOmega =
                runEuclideanAlgorithm(field.b(twoS, 1), syndrome, twoS);
        GenericGFPoly sigma = sigmaOmega[0];
        GenericGFPoly omega = sigmaOmega[1];
        int[] errorLocations = findErrorLocations(sigma);
        int[] errorMagnitudes = findErrorMagnitudes(omega, sigma, errorLocations);
        for (int x = 0; x < errorLocations.length; x++) {
            // Each location becomes an index counted back from the end of received; a negative
            // index ends decoding. Corrections already written in earlier passes of this loop stay
            // in received when it throws.
            int position = received.length - 1 - field.h(errorLocations[x]);
            if (position < 0) {
                throw ErrorCorrectionException.getInstance();
            }
            received[position] = field.j(received[position], errorMagnitudes[x]);
        }
        return errorLocations.length;
    }

    public final GenericGFPoly[] runEuclideanAlgorithm(GenericGFPoly a, GenericGFPoly b, int radius)
            throws ErrorCorrectionException {

        // After the swap, a is the operand whose d() is at least that of b.
        if (a.d() < b.d()) {
            GenericGFPoly temp = a;
            a = b;
            b = temp;
        }

        GenericGFPoly rLast = a;
        GenericGFPoly r = b;
        GenericGFPoly tLast = field.f();
        GenericGFPoly t = field.d();

        // The loop stops once r.d() falls below radius / 2; with radius 10 it runs while r.d() is
        // 5 or more.
        while (r.d() >= radius / 2) {
            GenericGFPoly rLastLast = rLast;
            GenericGFPoly tLastLast = tLast;
            rLast = r;
            tLast = t;

            if (rLast.e()) {
                throw ErrorCorrectionException.getInstance();
            }
            r = rLastLast;
            GenericGFPoly q = field.f();
            int denominatorLeadingTerm = rLast.c(rLast.d());
            int dltInverse = field.g(denominatorLeadingTerm);
            // Builds q from the degreeDiff and scale terms and reduces r by multiples of rLast
            // while r.d() >= rLast.d(). dltInverse is computed once per outer step because rLast
            // does not change in this loop.
            while (r.d() >= rLast.d() && !r.e()) {
                int degreeDiff = r.d() - rLast.d();
                int scale = field.i(r.c(r.d()), dltInverse);
                q = q.a(field.b(degreeDiff, scale));
                r = r.j(rLast.h(degreeDiff, scale));
            }

            t = q.g(tLast).j(tLastLast).i();
        }

        // t and r are both passed through f with the same inverse, so sigma and omega share one
        // scaling; a zero t.c(0) fails before that.
        int sigmaTildeAtZero = t.c(0);
        if (sigmaTildeAtZero == 0) {
            throw ErrorCorrectionException.getInstance();
        }

        int inverse = field.g(sigmaTildeAtZero);
        GenericGFPoly sigma = t.f(inverse);
        GenericGFPoly omega = r.f(inverse);
        return new GenericGFPoly[]{sigma, omega};
    }

    public final int[] findErrorLocations(GenericGFPoly errorLocator) throws ErrorCorrectionException {
        // Expects exactly errorLocator.d() hits while i runs from 1 to field.e() - 1. The scan
        // stops once all are found, fewer hits throw, and for each hit field.g(i) is stored.
        int numErrors = errorLocator.d();
        int[] result = new int[numErrors];
        int e = 0;
        for (int i = 1; i < field.e() && e < numErrors; i++) {
            if (errorLocator.b(i) == 0) {
                result[e] = field.g(i);
                e++;
            }
        }
        if (e != numErrors) {
            throw ErrorCorrectionException.getInstance();
        }
        return result;
    }

    public final int[] findErrorMagnitudes(GenericGFPoly errorEvaluator,
                                           GenericGFPoly errorLocator,
                                           int[] errorLocations) {
        int errorLocatorDegree = errorLocator.d();
        int[] formalDerivativeCoefficients = new int[errorLocatorDegree];
        // Coefficient i of errorLocator, combined with i through field.i, is stored at index
        // degree - i; with degree 3, the terms for i = 3, 2, 1 fill indices 0, 1, 2.
        for (int i = 1; i <= errorLocatorDegree; i++) {
            formalDerivativeCoefficients[errorLocatorDegree - i] =
                    field.i(i, errorLocator.c(i));
        }
        GenericGFPoly formalDerivative = new GenericGFPoly(field, formalDerivativeCoefficients);

        int s = errorLocations.length;
        int[] result = new int[s];
        // One magnitude per location, in the same order as errorLocations, so decode can pair the
        // two arrays by index.
        for (int i = 0; i < s; i++) {
            int xiInverse = field.g(errorLocations[i]);
            int numerator = field.j(0, errorEvaluator.b(xiInverse));
            int denominator = field.g(formalDerivative.b(xiInverse));
            result[i] = field.i(numerator, denominator);
        }
        return result;
    }
}
