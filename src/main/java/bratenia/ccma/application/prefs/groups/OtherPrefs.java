package bratenia.ccma.application.prefs.groups;

/**
 * The Simulator's preferences.
 */
public final class OtherPrefs
{
    public static final String WELCOME_DIALOG = "simulator.welcome.dialog";
    public static final boolean DEFAULT_WELCOME_DIALOG = true;

    public static final String INTRODUCE_ADD_MODE = "simulator.introduce.addmode";
    public static final boolean DEFAULT_INTRODUCE_ADD_MODE = true;  // Until acknowledged by user, leave this hidden in the prefs UI

    /***********************
     * Static methods
     **********************/

    /**
     * Returns the keys of prefs that are hidden from the prefs UI.
     */
    public static final String[] getHiddenPrefs()
    {
        return new String[] {
                INTRODUCE_ADD_MODE
        };
    }

    /********************
     * Constructor(s)
     *******************/

    private OtherPrefs()
    {
        throw new UnsupportedOperationException();
    }
}
