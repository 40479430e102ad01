package bratenia.ccma.core.processing.filters.functions;

import java.util.function.DoubleBinaryOperator;

/**
 * The magnitude of a complex point from its real and imaginary parts.
 */
public final class MagnitudeFunction implements DoubleBinaryOperator {

    @Override
    public double applyAsDouble(double real, double imaginary) {
        return Math.hypot(real, imaginary);
    }
}
