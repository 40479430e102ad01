package bratenia.ccma.h.export;

import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.control.commands.file.OpenCommand;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.SneakyThrows;

/** Test helper: the reference library installed, and Profiler windows with the sample open, without a licence. */
public final class ProfilerSample
{
    /**
     * The path is resolved against the working directory, so these tests must run from the module
     * root.
     */
    public static final Path SAMPLE = Paths.get("src/main/resources/Samples/profiler.cnx").toAbsolutePath();

    private ProfilerSample()
    {
    }

    /** @param home the user's home for this JVM's tests */
    public static void start(Path home) throws Exception
    {
        // The order matters: the home is set first, then the library directory exists, then the
        // change manager restarts, then the reference library is installed. Setup fails if the
        // update returns false.
        Unlicensed.start(home);
        Files.createDirectories(AppPaths.getLibraryDir());
        ChangeManager.getInstance().restart();
        assertTrue(PackUtils.runUpdate(null, null, null));
    }

    /** @return a Profiler window with the given CNX open */
    public static AppController open(Path cnx)
    {
        // The controller is built on the FX thread. open returns only after OpenCommand has
        // finished.
        final AppController window = ThreadBoundSupplier.getOnFxThread(AppController::new);
        window.getInvoker().executeAndWait(new OpenCommand(window, new CnxOptions(cnx)));
        return window;
    }

    /** Calls a private method of a task, or a static one of a class: the work that its licence check guards. */
    @SneakyThrows
    public static Object call(Object target, String name, Object... args)
    {
        // A Class target selects a static method, which is invoked with a null receiver.
        final Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods())
        {
            // Only the name and the argument count are matched, among the type's own declared
            // methods. With overloads of equal count, which one is picked is not fixed.
            if (method.getName().equals(name) && method.getParameterCount() == args.length)
            {
                method.setAccessible(true);
                // A failure inside the method arrives as InvocationTargetException, rethrown
                // unchecked through SneakyThrows.
                return method.invoke(target instanceof Class ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
