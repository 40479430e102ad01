package bratenia.ccma.application.prefs.groups;

/**
 * The Profiler's preferences.
 */
public final class MiscPrefs
{
    public static final String WELCOME_DIALOG = "profiler.welcome.dialog";
    public static final boolean DEFAULT_WELCOME_DIALOG = true;

    // Each introduction is offered once, until the user has seen it

    public static final String INTRODUCE_COLORS = "profiler.introduce.colors";
    public static final boolean DEFAULT_INTRODUCE_COLORS = true;

    public static final String INTRODUCE_STARS = "profiler.introduce.stars";
    public static final boolean DEFAULT_INTRODUCE_STARS = true;

    public static final String INTRODUCE_PINS = "profiler.introduce.pins";
    public static final boolean DEFAULT_INTRODUCE_PINS = true;

    public static final String INTRODUCE_AREAS = "profiler.introduce.areas";
    public static final boolean DEFAULT_INTRODUCE_AREAS = true;

    public static final String INTRODUCE_MAXCONC = "profiler.introduce.maxconc";
    public static final boolean DEFAULT_INTRODUCE_MAXCONC = true;

    // The columns of the compound table, in order, with their widths (-1 for the default width)

    public static final String COMPOUND_TABLE_COLUMNS = "profiler.compoundtable.columns";
    public static final String DEFAULT_COMPOUND_TABLE_COLUMNS = "starred=-1;pinned=-1;color=-1;name=-1;conc=-1;pconc=-1;";

    /***********************
     * Static methods
     **********************/

    /**
     * Returns the keys of prefs that are hidden from the prefs UI.
     */
    public static final String[] getHiddenPrefs()
    {
        return new String[] {
                INTRODUCE_COLORS,
                INTRODUCE_STARS,
                INTRODUCE_PINS,
                INTRODUCE_AREAS,
                INTRODUCE_MAXCONC,
                COMPOUND_TABLE_COLUMNS
        };
    }

    /********************
     * Constructor(s)
     *******************/

    private MiscPrefs()
    {
        throw new UnsupportedOperationException();
    }
}
