package bratenia.ccma.chemistry;

/**
 * Immutable. The shift, in ppm, that a cluster of a compound is moved by when it is fitted. A cluster that was
 * never moved has the {@link #DEFAULT} transform, which is kept apart from a shift set to zero ({@link #ZERO}).
 */
public final class TransformPpm {

    /** The transform of a cluster that was never moved. */
    public static final TransformPpm DEFAULT = new TransformPpm(0.0, true);

    /** No shift, set on purpose. */
    public static final TransformPpm ZERO = new TransformPpm(0.0, false);

    public static TransformPpm of(double ppm) {
        return of(ppm, false);
    }

    /**
     * @param ppm the shift in ppm
     * @param isDefault true if the cluster was never moved
     */
    public static TransformPpm of(double ppm, boolean isDefault) {
        TransformPpm transform = new TransformPpm(ppm, isDefault);
        if (transform.equals(DEFAULT))
            transform = DEFAULT;
        else if (transform.equals(ZERO))
            transform = ZERO;
        return transform;
    }

    private final double ppm;
    private final boolean isDefault;

    private TransformPpm(double ppm, boolean isDefault) {
        this.ppm = ppm == 0.0 ? 0.0 : ppm; // no negative zero
        this.isDefault = isDefault;
    }

    public double getPpm() {
        return ppm;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public boolean equals(Object o) {

        boolean result = false;

        if (o instanceof TransformPpm) {
            TransformPpm that = (TransformPpm) o;
            result = Double.compare(ppm, that.ppm) == 0 && isDefault == that.isDefault;
        }

        return result;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(ppm) * (isDefault ? 1 : 13);
    }

    @Override
    public String toString() {
        return isDefault ? "default" : ppm + " ppm";
    }
}
