package bratenia.ccma.chemistry;

/**
 * A kind of calibration reference added to a sample. The known kinds are the constants of {@link SampleTypes}.
 */
public final class SampleType {

    /*package*/
    SampleType() {
    }
}
