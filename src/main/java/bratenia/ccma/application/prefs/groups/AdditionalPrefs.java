package bratenia.ccma.application.prefs.groups;

/**
 * The Reference Editor's preferences.
 */
public final class AdditionalPrefs
{
    public static final String WELCOME_DIALOG = "refeditor.welcome.dialog";
    public static final boolean DEFAULT_WELCOME_DIALOG = true;

    public static final String INTRODUCE_SAVE_FOLDER = "refeditor.introduce.savefolder";
    public static final boolean DEFAULT_INTRODUCE_SAVE_FOLDER = true;  // Until acknowledged by user, leave this hidden in the prefs UI

    /***********************
     * Static methods
     **********************/

    /**
     * Returns the keys of prefs that are hidden from the prefs UI.
     */
    public static final String[] getHiddenPrefs()
    {
        return new String[] {
                INTRODUCE_SAVE_FOLDER
        };
    }

    /********************
     * Constructor(s)
     *******************/

    private AdditionalPrefs()
    {
        throw new UnsupportedOperationException();
    }
}
