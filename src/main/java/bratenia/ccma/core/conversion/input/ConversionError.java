package bratenia.ccma.core.conversion.input;

/**
 * A problem found while a spectrometer file is converted to a spectrum.
 */
public interface ConversionError {

    /** @return the text shown to the user */
    String getDescription();

    /** @return true if the file cannot be converted, false if the spectrum can still be used */
    boolean isFatal();
}
