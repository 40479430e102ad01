package bratenia.ccma.application.prefs.groups;

/**
 * The Processor's preferences.
 */
public final class ExtraPrefs
{
    public static final String WELCOME_DIALOG = "processor.welcome.dialog";
    public static final boolean DEFAULT_WELCOME_DIALOG = true;

    /***********************
     * Static methods
     **********************/

    /**
     * Returns the keys of prefs that are hidden from the prefs UI.
     */
    public static final String[] getHiddenPrefs()
    {
        return new String[] {
        };
    }

    /********************
     * Constructor(s)
     *******************/

    private ExtraPrefs()
    {
        throw new UnsupportedOperationException();
    }
}
