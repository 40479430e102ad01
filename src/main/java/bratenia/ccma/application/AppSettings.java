package bratenia.ccma.application;

import bratenia.ccma.chemistry.NumberFormatSpec;

/**
 * The number formats that the modules' fields share.
 */
public final class AppSettings {

    /** Plain numbers, such as factors: not negative, with one to four decimals. */
    public static final NumberFormatSpec NUMBER_STYLE = NumberFormatSpec.ofDouble(0.0, Double.POSITIVE_INFINITY, 1, 4);

    private AppSettings() {
    }
}
