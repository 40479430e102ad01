package bratenia.ccma.chemistry;

/**
 * A kind of calibration reference added to a sample. The known kinds are the constants of {@link SampleTypes}.
 */
public final class SampleType {

    /*package*/
    SampleType() {
    }

    /**
     * @return true if the indicator has no peak of its own in the spectrum (an imaginary, electronic reference);
     *    every known type has a real peak
     */
    public boolean isImaginary() {
        return false;
    }
}
