package bratenia.utils.probability;

/**
 * Models the idea of something being probable
 */
public interface Probability {

    NullProbability ZERO = new NullProbability();

    /**
     * sets the probability that <code>this</code> is real or occurred, in the interval [0,1]
     */
    void setProbability(final double value);

    /**
     * returns the probability that <code>this</code> is real or occurred in the interval [0,1]
     */
    double getProbability();
}
