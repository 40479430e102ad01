/*
 * Lists the supported concentration units, each with a display label, a localized display name
 * from UiStrings and an ASCII label. It also parses user text back into a unit.
 */
package bratenia.ccma.chemistry;

import bratenia.ccma.dialogs.UiStrings;

import java.util.EnumSet;

public enum ConcentrationUnit {

    /**
     * Milli-molar.
     */
    MMOL_PER_LITRE("mM", UiStrings.concUnitMillimolar$, "mM"),

    /**
     * Micro-molar.
     */
    MICROMOL_PER_LITRE("\u03BCM", UiStrings.concUnitMicroMolar$, "uM"),

    /**
     * Milligrams per decilitre.
     */
    MG_PER_DLITRE("mg/dL", UiStrings.concUnitMilligramsPerDecilitre$, "mg/dL");

    public static final ConcentrationUnit parse(String unit) {

        ConcentrationUnit result = null;

        if (unit != null) {

            unit = unit.trim();

            for (ConcentrationUnit u : EnumSet.allOf(ConcentrationUnit.class)) {
                // Input is trimmed and compared without case against all three labels, so " UM "
                // matches the ASCII label "uM"; units are tried in declaration order and the first
                // match wins.
                boolean isMatch = u.getAsciiLabel().equalsIgnoreCase(unit) ||
                        u.getLabel().equalsIgnoreCase(unit) ||
                        u.getDisplayName().equalsIgnoreCase(unit);
                if (isMatch)
                    return u;
            }
        }

        // Null input, or text that matches no unit, returns null.
        return result;
    }

    private String label;
    private String displayName;
    private String asciiLabel;

    private ConcentrationUnit(String l, String i, String asciiLabel) {
        this.asciiLabel = asciiLabel;
        label = l;
        displayName = i;
    }
 
    @Override
    public String toString() {
        return getDisplayName();
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAsciiLabel() {
        return asciiLabel;
    }
}
