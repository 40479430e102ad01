package bratenia.utils;

import com.google.common.base.Preconditions;

import javafx.scene.paint.Color;

/**
 * A collection of color utility methods.
 */
public final class ColorUtils {
    
    // --------------------------------------------------------------------------------
    // Utility methods
    // --------------------------------------------------------------------------------

    /** Returns a copy of the {@code reference} with the new opacity */
    public static Color withOpacity(Color reference, double opacity) {
        if (reference == null)
            return null;
        else
            return Color.color(reference.getRed(), reference.getGreen(), reference.getBlue(), opacity);
    }
    
    public static Color blend(Color foreground, Color background, double ratioForeground) {
        if (ratioForeground == 1d)
            return foreground;
        else if (ratioForeground == 0.0)
            return background;
        else {
            // Mix the components in the [0, 255] range.
            double percentageA = ratioForeground;
            double percentageB = 1d - percentageA;
            double[] fore = new double[] {
                foreground.getRed() * 255d, foreground.getGreen() * 255d, 
                foreground.getBlue() * 255d,
            };
            double[] back = new double[] {
                background.getRed() * 255d, background.getGreen() * 255d, 
                background.getBlue() * 255d,
            };
            
            return Color.rgb(
                (int)Math.round(Math.min(255d, (fore[0] * percentageA) + (back[0] * percentageB))),
                (int)Math.round(Math.min(255d, (fore[1] * percentageA) + (back[1] * percentageB))),
                (int)Math.round(Math.min(255d, (fore[2] * percentageA) + (back[2] * percentageB)))
            );
        }
    }
    
    /** 
     * Format {@code color} for CSS usage. The format is one of:
     * 
     * <pre>
     * rgba(r, g, b, a)
     * rgb(r, g, b)
     * </pre>
     * 
     * The {@code rgb(r, g, b)} format is selected when {@code color.getOpacity()} is 
     * 1.0. Otherwise {@code rgba(r, g, b, a)} is chosen for semi-transparent colors.
     * 
     * @param color         A color
     * @return              CSS formatted representation of the color.
     */
    public static String toCss(Color color) {
        Preconditions.checkNotNull(color);
        boolean opaque = color.getOpacity() == 1d;
        return ((opaque) ? "rgb(" : "rgba(") + (int)(color.getRed() * 255d) + 
                ", " + (int)(color.getGreen() * 255d) + ", " +
                (int)(color.getBlue() * 255d) + 
                ((opaque) ? "" : ", " + color.getOpacity()) + ")";
    }
    
    /** 
     * Format {@code color} as hex string. The format is just the plain hex rgb
     * representation without the leading {@code #} or any transparency
     * information.
     * 
     * @param color         A color
     * @return              Hex formatted representation of the color.
     */
    public static String toHex(Color color) {
        Preconditions.checkNotNull(color);
        int r = (int)Math.round(color.getRed() * 255),
                g = (int)Math.round(color.getGreen() * 255),
                b = (int)Math.round(color.getBlue() * 255);
        return String.format("%02x%02x%02x", r, g, b).toUpperCase();
    }
    
    /** 
     * This conversion includes a color's alpha (transparency) component. 
     * 
     * @param c         Color to convert
     * @return          Integer formatted with ALPHA (leading byte), then RGB bytes
     */
    public static int toArgb(Color c) {
        int a = (int)Math.round(c.getOpacity() * 255) << 24,
                r = (int)Math.round(c.getRed() * 255) << 16,
                g = (int)Math.round(c.getGreen() * 255) << 8,
                b = (int)Math.round(c.getBlue() * 255);
        return a + r + g + b;
    }
    
    /**
     * Converts a "packed" integer containing ARGB (alpha, red, green, blue) 
     * into a {@link javafx.scene.paint.Color} with the same component values.
     */
    public static Color fromArgb(int argb) {
        int r = (argb >>> 16) & 0x000000ff;
        int g = (argb >>> 8) & 0x000000ff;
        int b = argb & 0x000000ff;
        double o = ((argb >>> 24) & 0x000000ff) / 255.0;
        return Color.rgb(r, g, b, o);
    }
}
