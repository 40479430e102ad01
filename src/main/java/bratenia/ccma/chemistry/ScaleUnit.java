package bratenia.ccma.chemistry;

/**
 * The units of a spectrum's intensity (vertical) axis.
 */
public enum ScaleUnit {

    /**
     * Standard intensity.
     */
    SI("si"),

    /**
     * Normalized intensity.
     */
    NI("ni"),

    /**
     * Raw data points.
     */
    PTS("pts");

    private final String key;

    private ScaleUnit(String key) {
        this.key = key;
    }

    /**
     * @return the name under which the unit is stored, for example in the preferences.
     */
    public String key() {
        return key;
    }
}
