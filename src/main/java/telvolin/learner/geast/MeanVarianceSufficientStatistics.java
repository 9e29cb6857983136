package telvolin.learner.geast;

import cern.colt.function.DoubleDoubleFunction;
import cern.colt.function.DoubleFunction;
import cern.colt.matrix.DoubleFactory1D;
import cern.colt.matrix.DoubleMatrix1D;
import cern.jet.math.Functions;

/**
 * Per-component weighted sums: P holds weights of non-missing values, A the weighted sum, and B
 * the weighted sum of squares.
 */
public class MeanVarianceSufficientStatistics {
    public final DoubleMatrix1D P;
    public final DoubleMatrix1D A;
    public final DoubleMatrix1D B;

    public MeanVarianceSufficientStatistics(int size) {
        P = DoubleFactory1D.dense.make(size);
        A = DoubleFactory1D.dense.make(size);
        B = DoubleFactory1D.dense.make(size);
    }

    public static final DoubleDoubleFunction div = new DoubleDoubleFunction() {
        @Override
        public final double apply(double a, double b) {
            // A zero numerator gives 0 even when the denominator is 0, so a component that was
            // never observed yields 0 instead of NaN.
            return a == 0 ? 0 : a / b;
        }
    };
    /**
     * Incorporates an observation in the computation of the mean and
     * the variance.  The length of the vector observation must match
     * that of the MeanVarianceSufficientStatistics object, i.e. that
     * size given as a constructor argument.
     *
     * @param observation the observation to add.
     * @param weight the observation weight
     * @see #computeMean()
     * @see #computeVariance(DoubleMatrix1D)
     */
    public void add(DoubleMatrix1D observation, double weight) {
        DoubleDoubleFunction plusMult = Functions.plusMult(weight);

        DoubleMatrix1D weightVector = observation.copy();
        weightVector.assign(new DoubleFunction() {
            @Override
            public double apply(double argument) {
                // NaN marks a missing component; it adds no weight and, below, contributes 0 to
                // the sums.
                return Double.isNaN(argument) ? 0 : 1;
            }
        });
        P.assign(weightVector, plusMult);

        DoubleMatrix1D o = observation.copy();
        o.assign(new DoubleFunction() {
            @Override
            public double apply(double argument) {
                return Double.isNaN(argument) ? 0 : argument;
            }
        });
        A.assign(o, plusMult);

        // Squares the NaN-cleaned values in place, so missing entries stay 0 in B.
        o.assign(Functions.square);
        B.assign(o, plusMult);
    }

    public DoubleMatrix1D computeMean() {
        DoubleMatrix1D mean = A.copy();
        mean.assign(P, div);
        return mean;
    }

    public DoubleMatrix1D computeVariance(DoubleMatrix1D mean) {
        DoubleMatrix1D variance = B.copy();
        variance.assign(P, div);
        DoubleMatrix1D squaredMean = mean.copy();
        squaredMean.assign(Functions.square);
        // Variance is E[x^2] minus mean^2; for example, values 1 and 3 give 5 - 4 = 1.
        variance.assign(squaredMean, Functions.minus);

        return variance;
    }
}
