/*
 * Holds the string keys and default values for the customizer's stored preferences, each key
 * paired with a DEFAULT_ constant beside it. Everything is static, and the private constructor
 * rejects instantiation; getHiddenPrefs names the single key kept out of the prefs UI. Several
 * defaults are computed when the class is initialized rather than being compile-time constants, so
 * they capture AppPaths.documentDir() and the color conversions as they were at that moment. All
 * keys share the "customizer." prefix, distinct from the "libman." and "licman." prefixes used
 * alongside.
 */
package bratenia.ccma.application.prefs2;

import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.ScaleUnit;
import bratenia.ccma.application.AppPaths;
import bratenia.utils.ColorUtils;

import javafx.scene.paint.Color;

public final class CustomizerPrefs
{
    public static final String OVERLAYLINES_COLOR = "customizer.color.overlaylines";
    /**
     * Colors are kept as int values produced by ColorUtils.toArgb from JavaFX colors, so this
     * default and the three color defaults below are ints, not Color objects.
     */
    public static final int DEFAULT_OVERLAYLINES_COLOR = ColorUtils.toArgb(Color.BLACK);

    public static final String SUBLINE_COLOR = "customizer.color.subline";
    /**
     * Color.brighter() derives a lighter shade of JavaFX green, so this default differs from the
     * plain GREEN constant's value.
     */
    public static final int DEFAULT_SUBLINE_COLOR = ColorUtils.toArgb(Color.GREEN.brighter());

    public static final String SELECTLINE_COLOR = "customizer.color.selectline";
    public static final int DEFAULT_SELECTLINE_COLOR = ColorUtils.toArgb(Color.BLUE);
    
    public static final String COMPLINE_COLOR = "customizer.color.compline";
    public static final int DEFAULT_COMPLINE_COLOR = ColorUtils.toArgb(Color.RED);
    
    public static final String RECENT_FILE_COUNT = "customizer.recentfile.count";
    public static final int DEFAULT_RECENT_FILE_COUNT = 5;
    
    public static final String USE_STANDARD_DOCDIR = "customizer.documentdir.use.standard";
    public static final boolean DEFAULT_USE_STANDARD_DOCDIR = false;
    
    public static final String STANDARD_DOCDIR = "customizer.documentdir.standard";
    /**
     * Evaluated once at class initialization by calling AppPaths.documentDir() and converting the
     * result to a string; since it is not a compile-time constant, the fields that copy it must
     * appear after it in the source, as the two below do.
     */
    public static final String DEFAULT_STANDARD_DOCDIR = AppPaths.documentDir().toString();
    
    public static final String LAST_USED_DOCDIR = "customizer.documentdir.lastused";
    /**
     * Reuses the standard document directory string, so both directory keys start out with the
     * same path.
     */
    public static final String DEFAULT_LAST_USED_DOCDIR = DEFAULT_STANDARD_DOCDIR;
    
    public static final String XSCALE = "customizer.xscale";
    /**
     * The scale defaults are the key() strings of the unit enums, so what is stored under XSCALE
     * and YSCALE is a string key rather than an enum constant.
     */
    public static final String DEFAULT_XSCALE = FrequencyUnit.PPM.key();
    public static final String YSCALE = "customizer.yscale";
    public static final String DEFAULT_YSCALE = ScaleUnit.SI.key();
    
    public static final String USE_INITIAL_ZOOM = "customizer.initial.zoom.enabled";
    public static final boolean DEFAULT_USE_INITIAL_ZOOM = false;
    
    public static final String INITIAL_ZOOM_LEFT = "customizer.initial.zoom.left";
    /**
     * The left bound is the larger value, so the default range runs from 12.0 down to -2.8.
     */
    public static final double DEFAULT_INITIAL_ZOOM_LEFT = 12.0;   // parts per million
    public static final String INITIAL_ZOOM_RIGHT = "customizer.initial.zoom.right";
    public static final double DEFAULT_INITIAL_ZOOM_RIGHT = -2.8;   // parts per million
    
    public static final String WINDOW_GEOMETRY = "customizer.window.geometry";
    /**
     * The default is a marker string shared with several other keys in this class rather than
     * actual geometry text.
     */
    public static final String DEFAULT_WINDOW_GEOMETRY = "** use hardcoded default **";
    
    public static final String SPLITPANE_LOCATION = "customizer.splitpane.loc";
    public static final double DEFAULT_SPLITPANE_LOCATION = 1.0;    // maximized (all subpane to the left side)
    
    public static final String SHOW_COMPLINE = "customizer.show.compline";
    public static final boolean DEFAULT_SHOW_COMPLINE = true;
    
    public static final String SHOW_SUBLINE = "customizer.show.subline";
    public static final boolean DEFAULT_SHOW_SUBLINE = false;
    
    public static final String SHOW_LEFT_SIDEBAR = "customizer.show.sidebar.left";
    public static final boolean DEFAULT_SHOW_LEFT_SIDEBAR = true;
    
    public static final String SHOW_RIGHT_SIDEBAR = "customizer.show.sidebar.right";
    public static final boolean DEFAULT_SHOW_RIGHT_SIDEBAR = false;
    
    public static final String SHOW_OVERVIEW = "customizer.show.overview";
    public static final boolean DEFAULT_SHOW_OVERVIEW  = true;
    
    public static final String SHOW_GRIDLINES = "customizer.show.gridlines";
    public static final boolean DEFAULT_SHOW_GRIDLINES = false;
    
    public static final String LEFT_SIDEBAR_PANEL = "customizer.sidebar.panel.left";
    public static final String DEFAULT_LEFT_SIDEBAR_PANEL = "** use hardcoded default **";
    
    public static final String RIGHT_SIDEBAR_PANEL = "customizer.sidebar.panel.right";
    public static final String DEFAULT_RIGHT_SIDEBAR_PANEL = "** use hardcoded default **";
    
    public static final String LEFT_SIDEBAR_SPLITPANE_LOC = "customizer.sidebar.splitpane.loc.left";
    public static final double DEFAULT_LEFT_SIDEBAR_SPLITPANE_LOC = -1.0;
    
    public static final String RIGHT_SIDEBAR_SPLITPANE_LOC = "customizer.sidebar.splitpane.loc.right";
    public static final double DEFAULT_RIGHT_SIDEBAR_SPLITPANE_LOC = -1.0;
    
    public static final String SHOW_NAVIGATOR = "customizer.show.navigator";
    public static final boolean DEFAULT_SHOW_NAVIGATOR = true;
    
    public static final String SELECT_BY_CLUSTER = "customizer.select.by.cluster";
    public static final boolean DEFAULT_SELECT_BY_CLUSTER = false;
    
    public static final String XSS_SIMFREQ = "customizer.xss.frequency";
    public static final double DEFAULT_XSS_SIMFREQ = 800.0;
    
    public static final String COMPOUND_AUTHOR = "customizer.compound.author";
    public static final String DEFAULT_COMPOUND_AUTHOR = "** use hardcoded default **";
    
    public static final String LAST_FILESPANE_DIR = "customizer.filespane.lastdir";
    /**
     * Like LAST_USED_DOCDIR, this falls back to the standard document directory string captured at
     * class initialization.
     */
    public static final String DEFAULT_LAST_FILESPANE_DIR = DEFAULT_STANDARD_DOCDIR;
    
    public static final String WELCOME_DIALOG = "customizer.welcome.dialog";
    public static final boolean DEFAULT_WELCOME_DIALOG = true;
    
    public static final String INTRODUCE_ADD_MODE = "customizer.introduce.addmode";
    public static final boolean DEFAULT_INTRODUCE_ADD_MODE = true;  // Until acknowledged by user, leave this hidden in the prefs UI

    public static final String FILESPANE_PRESERVE_ZOOM = "customizer.filespane.preserve.zoom";
    public static final boolean DEFAULT_FILESPANE_PRESERVE_ZOOM = true;
    
    public static final String FILESPANE_PRESERVE_OVERLAY = "customizer.filespane.preserve.overlay";
    public static final boolean DEFAULT_FILESPANE_PRESERVE_OVERLAY = false;

    /***********************
     * Static methods
     **********************/
    
    public static final String[] getHiddenPrefs()
    {
        // Hidden from the prefs UI until the user acknowledges the add mode
        return new String[]{INTRODUCE_ADD_MODE};
    }

    /********************
     * Constructor(s)
     *******************/
    
    private CustomizerPrefs()
    {
        // Throwing here, on top of the constructor being private, means even a reflective call
        // cannot produce an instance.
        throw new UnsupportedOperationException();
    }

}
