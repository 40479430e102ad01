package bratenia.ccma.core.ui.layout;

import javafx.scene.text.Font;

/**
 * Lengths of the user interface in em: one em is the size of the default font, so that layouts grow with the
 * system's text scaling.
 */
public final class Sizes {

    /** The size of the default font at a text scaling of 100%, in pixels. */
    public static final double DEFAULT_FONT_SIZE = 13.0;

    /** The size of the system's default font relative to {@link #DEFAULT_FONT_SIZE}. */
    public static final double fontScale = Font.getDefault().getSize() / DEFAULT_FONT_SIZE;

    /** The length of one em, in pixels. */
    public static final double baseUnit = DEFAULT_FONT_SIZE * fontScale;

    private Sizes() {
    }

    /**
     * @param ems a length in em.
     * @return the length in pixels.
     */
    public static double em(double ems) {
        return ems * baseUnit;
    }
}
