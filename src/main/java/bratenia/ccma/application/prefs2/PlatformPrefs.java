/*
 * Gathers application-wide preference keys and defaults: UI and debug switches, autosave, graph
 * display, library locations, updater and activation timestamps, and tuning values for phfinder,
 * bcfinder and baseline correction. Each key is a string constant with a DEFAULT_ constant beside
 * it; most keys start with "platform." but the help, prefman and launcher keys do not.
 * getHiddenPrefs returns the keys to keep out of the prefs UI, and that returned array, not the
 * trailing "hidden" comments, is what a caller sees. The class is static-only and refuses
 * instantiation.
 */
package bratenia.ccma.application.prefs2;

import bratenia.ccma.application.ActivationStrings;
import bratenia.ccma.application.AppPaths;
import bratenia.utils.ColorUtils;

import javafx.scene.paint.Color;

public final class PlatformPrefs
{
    public static final String UI_SCALE = "platform.ui.scale"; // hidden
    public static final double DEFAULT_UI_SCALE = 1.0d;
    
    public static final String DEBUG_MODE = "platform.debug.mode"; // hidden
    public static final boolean DEFAULT_DEBUG_MODE = false;
    
    public static final String DEBUG_MEM = "platform.debug.mem"; // hidden
    public static final boolean DEFAULT_DEBUG_MEM = false;
    
    public static final String RESEARCH_MODE = "platform.research.mode";    // hidden
    public static final boolean DEFAULT_RESEARCH_MODE = false;
    
    public static final String SHOW_SPLASH_SCREEN = "platform.splashscreen.enabled";    // hidden
    public static final boolean DEFAULT_SHOW_SPLASH_SCREEN = true;
    
    public static final String DETECT_CRASHES = "platform.debug.detectcrashes"; // hidden
    public static final boolean DEFAULT_DETECT_CRASHES = true;

    public static final String SHOW_CLUSTER_IDS = "platform.clusterids.show";   // hidden
    public static final boolean DEFAULT_SHOW_CLUSTER_IDS = false;

    public static final String AUTO_SAVE = "platform.autosave";
    public static final boolean DEFAULT_AUTO_SAVE = true;
    
    public static final String AUTO_SAVE_NOTIFICATIONS = "platform.autosave.notifications";
    public static final boolean DEFAULT_AUTO_SAVE_NOTIFICATIONS = false;
    
    public static final String ALLOW_JAVAFX_HW_ACCELERATION = "platform.javafx.hwaccel.allow";
    public static final boolean DEFAULT_ALLOW_JAVAFX_HW_ACCELERATION = true;
    
    public static final String WRITE_BOM_FOR_TABULAR = "platform.output.tabular.writebom";
    public static final boolean DEFAULT_WRITE_BOM_FOR_TABULAR = true;
    
    public static final String GRAPHS_AUTOZOOM_ON_OPEN = "platform.graphs.autozoom.on.open";    // hidden
    public static final boolean DEFAULT_GRAPHS_AUTOZOOM_ON_OPEN = false;
    
    public static final String GRAPHS_ZOOMBOX_COLOR = "platform.graphs.color.zoombox";
    /**
     * Like the customizer line colors, this default is an int from ColorUtils.toArgb rather than a
     * JavaFX Color.
     */
    public static final int DEFAULT_GRAPHS_ZOOMBOX_COLOR = ColorUtils.toArgb(Color.RED);
    
    public static final String GRAPHS_ANIMATION = "platform.graphs.animation.enabled";      // hidden
    public static final boolean DEFAULT_GRAPHS_ANIMATION = true;
    
    public static final String GRAPHS_MAX_OVERLAYS = "platform.graphs.maxoverlays";         // hidden
    public static final int DEFAULT_GRAPHS_MAX_OVERLAYS = 50;
    
    public static final String GRAPHS_GRIDLINES_SCALE = "platform.graphs.gridlines.scale";  // hidden
    public static final double DEFAULT_GRAPHS_GRIDLINES_SCALE = 1.0;
    
    public static final String OVERLAYS_CYCLE_COLORS = "platform.overlays.cyclecolors";
    public static final boolean DEFAULT_OVERLAYS_CYCLE_COLORS = false;
    
    public static final String HELP_OVERRIDE_LOCAL_FILE = "help.override.local.file";       // hidden
    /**
     * The default is the shared marker string, not a file path.
     */
    public static final String DEFAULT_HELP_OVERRIDE_LOCAL_FILE = "** use hardcoded default **";
    
    public static final String REFCARDS_OVERRIDE_LOCATION = "platform.refcards.override.location";
    /**
     * Built once at class initialization by resolving the folder name from ActivationStrings
     * against AppPaths.documentDir() and converting the result to a string; a later change to
     * either source is not reflected in this constant.
     */
    public static final String DEFAULT_REFCARDS_OVERRIDE_LOCATION = AppPaths.documentDir().resolve(ActivationStrings.platformPrefsRefCardOverrideFolder$).toString();

    public static final String TABLE_DATE_FORMAT = "platform.compoundtable.dateformat";     // hidden
    public static final String DEFAULT_TABLE_DATE_FORMAT = "** use hardcoded default **";
    
    /**
     * Unlike most keys here, this key and the launcher key below start with their own window names
     * instead of "platform.".
     */
    public static final String PREFMAN_WINDOW_GEOMETRY = "prefman.window.geometry";
    public static final String DEFAULT_PREFMAN_WINDOW_GEOMETRY = "** use hardcoded default **";
    
    public static final String LAUNCHER_WINDOW_GEOMETRY = "launcher.window.geometry";
    public static final String DEFAULT_LAUNCHER_WINDOW_GEOMETRY = "** use hardcoded default **";
    
    public static final String LIBRARY_DIRECTORY = "platform.library.directory";            // hidden
    public static final String DEFAULT_LIBRARY_DIRECTORY = "** use hardcoded default **";
    
    public static final String LEGACY_LIBRARY_DIRECTORY = "platform.library.db.directory";  // hidden
    public static final String DEFAULT_LEGACY_LIBRARY_DIRECTORY = "** use hardcoded default **";
    
    public static final String LIBRARY_MIN_XFORM_HALFWINDOW = "platform.library.xform.halfwindow.min";  // hidden
    /**
     * A double default of 0.02; the key is listed in getHiddenPrefs, so it gets no setting in the
     * prefs UI.
     */
    public static final double DEFAULT_LIBRARY_MIN_XFORM_HALFWINDOW = 0.02d;
    
    public static final String LIBRARY_LOAD_DELAY = "platform.library.load.delay";     // hidden
    public static final int DEFAULT_LIBRARY_LOAD_DELAY = 0;
    
    public static final String LAST_REFCOMP_UPDATE_CHECK = "platform.library.refcomps.updatecheck";
    /**
     * Declared as a double, unlike the long millisecond fields below, so the zero default is 0.0.
     */
    public static final double DEFAULT_LAST_REFCOMP_UPDATE_CHECK = 0;      // Never checked for updates
    
    public static final String ACTIVATION_LAST_SHUTDOWN_MS = "platform.activation.last.shutdown";
    /**
     * Both activation values are longs defaulting to 0, the same starting point the updater's
     * last-checked time uses.
     */
    public static final long DEFAULT_ACTIVATION_LAST_SHUTDOWN_MS = 0;
    
    public static final String ACTIVATION_LAST_LICENSE_MS = "platform.activation.last.license";
    public static final long DEFAULT_ACTIVATION_LAST_LICENSE_MS = 0;
    
    /**********************************************
     * Application updater / activation properties
     *********************************************/
    public static final String UPDATER_CHECK_AUTOMATICALLY = "platform.updater.check.automatically";
    public static final boolean DEFAULT_UPDATER_CHECK_AUTOMATICALLY = true;
    
    public static final String UPDATER_SERVER_URL = "platform.updater.server.url";     // hidden
    /**
     * The default is the shared marker string rather than a usable server address.
     */
    public static final String DEFAULT_UPDATER_SERVER_URL = "** use hardcoded default **";
    
    public static final String UPDATER_LAST_CHECKED_MS = "platform.updater.last.checked";
    public static final long DEFAULT_UPDATER_LAST_CHECKED_MS = 0;   // Beginning of time
    
    public static final String UPDATER_LAST_MAJOR_SHOWN = "platform.updater.last.major";
    /**
     * The default is a two-part comma-separated string of zeros, not a number.
     */
    public static final String DEFAULT_UPDATER_LAST_MAJOR_SHOWN = "0,0";
    
    /**********************************************
     * Algorithm Configuration Settings
     *********************************************/
    
    // --- PHFINDER ---
    
    public static final String PHFINDER_DFTMP_MINPEAKHEIGHT_SI = "platform.phfinder.dftmp.minpeakheight.si";   // hidden
    /**
     * Stored as a double; this key is among those returned by getHiddenPrefs.
     */
    public static final double DEFAULT_PHFINDER_DFTMP_MINPEAKHEIGHT_SI = 0.2;
    
    // --- BCFINDER ---
    public static final String BCFINDER_CMXSPLINE_NUM_BP_WINDOWS = "platform.bcfinder.cmxspline.bp.num.windows.values";
    /**
     * The three bcfinder keys and the baseline key default to the shared marker string; none of
     * them is marked hidden on its line, yet all four are returned by getHiddenPrefs.
     */
    public static final String DEFAULT_BCFINDER_CMXSPLINE_NUM_BP_WINDOWS = "** use hardcoded default **";

    public static final String BCFINDER_WHITTAKER_NUM_BP = "platform.bcfinder.whittaker.num.bp.values";
    public static final String DEFAULT_BCFINDER_WHITTAKER_NUM_BP = "** use hardcoded default **"; 
    public static final String BCFINDER_WHITTAKER_LAMBDA ="platform.bcfinder.whittaker.lambda.values";
    public static final String DEFAULT_BCFINDER_WHITTAKER_LAMBDA = "** use hardcoded default **"; 

    // --- Baseline Correction --- 
    public static final String BASELINE_CORRECTION_LAST_USED_BP = "platform.baseline.correction.lastused.breakpoints";
    /**
     * Shares the marker default with the bcfinder keys above and is hidden from the prefs UI
     * through getHiddenPrefs.
     */
    public static final String DEFAULT_BASELINE_CORRECTION_LAST_USED_BP = "** use hardcoded default **";
    
    /******************************
     * Static methods
     *****************************/

    /**
     * Returns the keys of prefs that are hidden from the prefs UI.
     */
    public final static String[] getHiddenPrefs() {
        
        // A new array is built on each call, so a caller that modifies it cannot alter what the
        // next caller receives. The list includes WRITE_BOM_FOR_TABULAR and the algorithm
        // settings, which carry no hidden marker, so changes to which keys are hidden belong in
        // this array and not in the trailing comments.
        return new String[] {
                UI_SCALE,
                DEBUG_MODE,
                DEBUG_MEM,
                RESEARCH_MODE,
                DETECT_CRASHES,
                SHOW_CLUSTER_IDS,
                SHOW_SPLASH_SCREEN,
                GRAPHS_AUTOZOOM_ON_OPEN,
                GRAPHS_MAX_OVERLAYS,
                GRAPHS_GRIDLINES_SCALE,
                GRAPHS_ANIMATION,
                HELP_OVERRIDE_LOCAL_FILE,
                TABLE_DATE_FORMAT,
                LIBRARY_DIRECTORY,
                LEGACY_LIBRARY_DIRECTORY,
                LIBRARY_MIN_XFORM_HALFWINDOW,
                LIBRARY_LOAD_DELAY,
                UPDATER_SERVER_URL,
                PHFINDER_DFTMP_MINPEAKHEIGHT_SI,
                BCFINDER_CMXSPLINE_NUM_BP_WINDOWS,
                BCFINDER_WHITTAKER_NUM_BP,
                BCFINDER_WHITTAKER_LAMBDA,
                BASELINE_CORRECTION_LAST_USED_BP,
                WRITE_BOM_FOR_TABULAR
        };
    }
    
    /******************************
     * Constructor(s) 
     *****************************/
    
    private PlatformPrefs() 
    {
        // Thrown so that even a reflective call to the private constructor yields no instance; the
        // class exists only for its static keys, defaults and getHiddenPrefs.
        throw new UnsupportedOperationException();
    }
}
