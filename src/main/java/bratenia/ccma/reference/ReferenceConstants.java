package bratenia.ccma.reference;

import bratenia.utils.range.DoubleRange;

/**
 * Where the peak of a spectrum's chemical shift indicator (the reference) is looked for.
 */
public final class ReferenceConstants {

    /** The range of the reference peak, in ppm: around 0 ppm, where the indicator's peak stands. */
    public static final DoubleRange REFERENCE_PPM_RANGE = new DoubleRange(-0.1, 0.1);

    private ReferenceConstants() {
        throw new UnsupportedOperationException();
    }
}
