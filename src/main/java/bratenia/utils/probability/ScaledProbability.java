package bratenia.utils.probability;

/**
 * Probability that also passes each value to a delegate, scaled and offset by the delegate's starting value
 */
public class ScaledProbability extends SimpleProbability {
    private final Probability delegate;
    private final double baseline;
    private final double scale;

    public ScaledProbability(final Probability delegate, final double scale) {
        if (delegate == null || scale < 0.0 || scale > 1.0) {
            throw new IllegalArgumentException();
        }

        this.delegate = delegate;
        this.scale = scale;
        this.baseline = delegate.getProbability();
    }

    @Override
    public synchronized void setProbability(final double value) {
        super.setProbability(value);
        this.delegate.setProbability(this.baseline + value * this.scale);
    }

}
