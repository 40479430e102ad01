/*
 * Works out the host operating system once, when the enum class is initialized, and keeps it in a
 * static field that the static accessors read. Detection reads JVM system properties and matches
 * prefixes of the lowercased OS name.
 */
package bratenia.utils;

/** Enumeration of recognized operating systems */
public enum OperatingSystem {
    
    MAC,
    WINDOWS,
    SOLARIS,
    LINUX,
    OTHER;
    
    // --------------------------------------------------------------------------------
    // Static
    // --------------------------------------------------------------------------------
    
    private static final OperatingSystem current;
    
    static {
        // Runs once at class initialization, after the enum constants are created, so detect() can
        // return them and later calls reuse this cached value.
        current = OperatingSystem.detect();
    }
    
    // --------------------------------------------------------------------------------
    // Static/utility methods
    // --------------------------------------------------------------------------------
    
    public static OperatingSystem getCurrent() { return current; }
    public static boolean isMac()              { return current == MAC; }
    public static boolean isWindows()          { return current == WINDOWS; }
    public static boolean isLinux()            { return current == LINUX; }
    
    private static OperatingSystem detect() {
        OperatingSystem result;
        // The presence of the mrj.version property alone picks MAC, before os.name is read.
        if (System.getProperty("mrj.version") != null)
            result = MAC;
        else {
            String name = System.getProperty("os.name");
            // A missing os.name property gives OTHER.
            if (name == null)
                result = OTHER;
            else {
                // Lowercasing makes the prefix checks case-insensitive, so "Windows 10" becomes
                // "windows 10" and gives WINDOWS.
                name = name.toLowerCase();
                if (name.startsWith("windows"))
                    result = WINDOWS;
                else if (name.startsWith("mac"))
                    result = MAC;
                else if (name.startsWith("solaris"))
                    result = SOLARIS;
                else if (name.startsWith("sunos"))
                    result = SOLARIS;
                else if (name.startsWith("linux"))
                    result = LINUX;
                else
                    result = OTHER;
            }
        }
        return result;
    }
}
