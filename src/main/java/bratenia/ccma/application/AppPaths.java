package bratenia.ccma.application;

import bratenia.utils.log.Log;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Where the suite keeps its files. The user's files (preferences, the override file, the user licence and the
 * library) lie under the user's home; the system licence lies beside the installation.
 */
public final class AppPaths
{
    private AppPaths()
    {
    }

    /** @return the folder of the user's files, ~/.examplesoft/nmrsuite, made if it is missing. */
    private static Path userDir()
    {
        Path dir = Paths.get(System.getProperty("user.home"), ".examplesoft", "nmrsuite");
        try
        {
            Files.createDirectories(dir);
        }
        catch (IOException e)
        {
            Log.logWithThrowable("WARNING: cannot make the folder of the user's files: " + dir, e);
        }
        return dir;
    }

    /** @return the running program: its jar, or the folder of its classes. */
    public static Path getExecutablePath()
    {
        try
        {
            return Paths.get(AppPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        }
        catch (URISyntaxException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** @return the installation folder, the one that holds the running program. */
    public static Path getDirectory()
    {
        Path executable = getExecutablePath().toAbsolutePath();
        return executable.getParent() == null ? executable : executable.getParent();
    }

    /** @return the program that copies a file (first argument) to a place (second argument) with elevated rights. */
    public static Path getHelperPath()
    {
        return Paths.get("/bin/cp");
    }

    /**
     * @param userLocation true for this user's licence, false for the licence of all users of this installation.
     * @return the folder of the licence file.
     */
    public static Path getLicenseDir(boolean userLocation)
    {
        return userLocation ? userDir().resolve("license") : getDirectory().resolve("license");
    }

    /** @return the user's preferences file. */
    public static Path getUserPrefsFile()
    {
        return userDir().resolve("preferences");
    }

    /** @return the file whose lines override the user's preferences. */
    public static Path getPrefsOverrideFile()
    {
        return userDir().resolve("preferences.override");
    }

    /** @return the folder of the installed compound packs. */
    public static Path getLibraryDir()
    {
        return userDir().resolve("library");
    }

    /** @return the zip file of the tutorial, which holds one folder; it ships with the program's classes. */
    public static Path getTutorialZipPath()
    {
        try
        {
            return Paths.get(AppPaths.class.getResource("/tutorial/tutorial.zip").toURI());
        }
        catch (URISyntaxException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** @return the user's documents folder. */
    public static Path documentDir()
    {
        return Paths.get(System.getProperty("user.home"), "Documents");
    }

    /**
     * @param create true to make the folder if it is missing.
     * @return the folder where packs are checked before they join the library.
     */
    public static Path getStagingDir(boolean create)
    {
        Path dir = userDir().resolve("staging");
        if (create)
        {
            try
            {
                Files.createDirectories(dir);
            }
            catch (IOException e)
            {
                Log.logWithThrowable("WARNING: cannot make the library's staging folder: " + dir, e);
            }
        }
        return dir;
    }

    /** @return the file where the Profiler keeps the selection of compounds that the user asked it to remember. */
    public static Path getRememberedSelectionPath()
    {
        return userDir().resolve("remembered-selection");
    }
}
