/*
 * Lists the known pulse sequences, each with a display name and a lowercased name, and maps text
 * to a constant without regard to case, falling back to UNKNOWN_PULSE_SEQUENCE.
 */
package bratenia.ccma.compound;

public enum PulseSequence {
    CPMG("cpmg", "cpmg"),
    NOESY("noesy", "noesy"),
    PRESAT("presat", "presat"),
    WET("wet", "wet"),
    UNKNOWN_PULSE_SEQUENCE("unknown", "unknown");

    private final String name;
    private final String lowerCaseName;

    private PulseSequence(String pName, String pLowerCaseName) {
        name = pName;
        // The second argument is lowercased here, so getLowerCaseName returns lowercase whatever
        // was passed in.
        lowerCaseName = pLowerCaseName.toLowerCase();
    }

    @Override
    public String toString() {
        return "[PulseSequence: " + name + "]";
    }

    public String getName() {
        return name;
    }

    public String getLowerCaseName() {
        return lowerCaseName;
    }

    public static PulseSequence forName(final String name) {
    	if (name == null) {
            return UNKNOWN_PULSE_SEQUENCE;
        }
        // The input is lowercased and compared with each constant's name, so "NOESY" maps to
        // NOESY; null or any other text, including "unknown", gives UNKNOWN_PULSE_SEQUENCE.
        final String lowerCase = name.toLowerCase();

        if (CPMG.getName().equals(lowerCase)) {
            return CPMG;
        }
        if (WET.getName().equals(lowerCase)) {
            return WET;
        }
        if (PRESAT.getName().equals(lowerCase)) {
            return PRESAT;
        }
        if (NOESY.getName().equals(lowerCase)) {
            return NOESY;
        }
        return UNKNOWN_PULSE_SEQUENCE;
    }

}
