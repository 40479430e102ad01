package bratenia.ccma.chemistry;

/**
 * The units of a spectrum's frequency (horizontal) axis.
 */
public enum FrequencyUnit {

    /**
     * Parts per million of the spectrometer frequency.
     */
    PPM("ppm"),

    /**
     * Hertz.
     */
    HZ("hz"),

    /**
     * Data points.
     */
    PTS("pts");

    private final String key;

    private FrequencyUnit(String key) {
        this.key = key;
    }

    /**
     * @return the name under which the unit is stored, for example in the preferences.
     */
    public String key() {
        return key;
    }
}
