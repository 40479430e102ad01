/*
 * Declares the library manager's preference keys with their defaults, each default in a DEFAULT_
 * constant next to its key and all under the "libman." prefix. The class carries only static
 * constants and an empty hidden-key list, and its constructor rejects instantiation.
 */
package bratenia.ccma.application.prefs2;

import bratenia.ccma.application.AppPaths;

public final class LibmanPrefs {

    public static final String LAST_USED_DOCDIR = "libman.documentdir.lastused";
    /**
     * Computed once when the class is initialized from AppPaths.documentDir(), so it is a runtime
     * value rather than a compile-time constant.
     */
    public static final String DEFAULT_LAST_USED_DOCDIR = AppPaths.documentDir().toString();

    public static final String WINDOW_GEOMETRY = "libman.window.geometry";
    public static final String DEFAULT_WINDOW_GEOMETRY = "** use hardcoded default **";
    
    public static final String COMPOUND_TABLE_COLUMNS = "libman.compoundtable.columns";
    /**
     * Six entries, each of the form name=value; with a semicolon after every entry including the
     * last, and every value starting at -1.
     */
    public static final String DEFAULT_COMPOUND_TABLE_COLUMNS = "name=-1;freq=-1;optph=-1;pseq=-1;author=-1;status=-1;";
    
    public static final String SHOW_LEFT_SIDEBAR = "libman.show.sidebar.left";
    public static final boolean DEFAULT_SHOW_LEFT_SIDEBAR = true;

    public static final String SHOW_RIGHT_SIDEBAR = "libman.show.sidebar.right";
    public static final boolean DEFAULT_SHOW_RIGHT_SIDEBAR = false;

    public static final String LEFT_SIDEBAR_SPLITPANE_LOC = "libman.sidebar.splitpane.loc.left";
    public static final double DEFAULT_LEFT_SIDEBAR_SPLITPANE_LOC = -1.0;
    
    public static final String RIGHT_SIDEBAR_SPLITPANE_LOC = "libman.sidebar.splitpane.loc.right";
    public static final double DEFAULT_RIGHT_SIDEBAR_SPLITPANE_LOC = -1.0;
    
    public static final String LEFT_SIDEBAR_PANEL = "libman.sidebar.panel.left";
    public static final String DEFAULT_LEFT_SIDEBAR_PANEL = "** use hardcoded default **";
    
    public static final String RIGHT_SIDEBAR_PANEL = "libman.sidebar.panel.right";
    public static final String DEFAULT_RIGHT_SIDEBAR_PANEL = "** use hardcoded default **";
    
    public static final String WELCOME_DIALOG = "libman.welcome.dialog";
    public static final boolean DEFAULT_WELCOME_DIALOG = true;
    
    /*********************
     * Constructor(s)
     ********************/
    
    private LibmanPrefs() 
    {
        // Thrown so that no instance exists even through reflection; the class is used only for
        // its statics.
        throw new UnsupportedOperationException();
    }
    
    /************************
     * Static methods
     ***********************/
    
    public static final String[] getHiddenPrefs() {
        
        // Builds a fresh zero-length array on each call, so callers get an empty result rather
        // than null and may change it without affecting others.
        return new String[] {
        };
    }
}
