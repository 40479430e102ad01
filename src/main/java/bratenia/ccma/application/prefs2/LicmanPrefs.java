/*
 * Defines the license manager's two preference keys, the last used document directory and the
 * window geometry, with their defaults; no key is hidden and the class cannot be instantiated.
 */
package bratenia.ccma.application.prefs2;

import bratenia.ccma.application.AppPaths;

public final class LicmanPrefs
{
    public static final String LAST_USED_DOCDIR = "licman.documentdir.lastused";
    public static final String DEFAULT_LAST_USED_DOCDIR = AppPaths.documentDir().toString();
    
    public static final String WINDOW_GEOMETRY = "licman.window.geometry";
    public static final String DEFAULT_WINDOW_GEOMETRY = "** use hardcoded default **";

    
    /*********************
     * Static methods
     *********************/
    
    /**
     * Returns the keys of prefs that are hidden from the prefs UI.
     */
    public final static String[] getHiddenPrefs()
    {
        // Returns a new empty array, so no licman key is hidden and callers never receive null.
        return new String[] {
        };
    }

    
    /*******************
     * Constructor(s)
     *******************/
    private LicmanPrefs()
    {
        throw new UnsupportedOperationException();
    }
}
