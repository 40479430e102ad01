package bratenia.utils;

import java.lang.ref.WeakReference;
import java.util.Objects;

/** Various utility methods for working with objects and the virtual machine */
public final class ObjectUtils {

    private static final long MB = 1024L * 1024L;

    private ObjectUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Null-safe equality.
     *
     * @param o1    An object, or null
     * @param o2    Another object, or null
     * @return      {@code true} if both are null or {@code o1.equals(o2)}
     */
    public static boolean areEqual(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    /**
     * @param o An object, or null
     * @return  {@code true} if the object is not null
     */
    public static boolean isNonNull(Object o) {
        return o != null;
    }

    /**
     * Describes the Java runtime, the operating system and the memory in use, for logs and error reports.
     *
     * @return  Several lines of system information
     */
    public static String getSystemInfo() {
        final Runtime runtime = Runtime.getRuntime();
        return "Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")\n"
            + "JavaFX: " + System.getProperty("javafx.runtime.version", "unknown") + "\n"
            + "OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version")
            + " (" + System.getProperty("os.arch") + ")\n"
            + "Processors: " + runtime.availableProcessors() + "\n"
            + describeMemory();
    }

    /**
     * @return  A one-line description of the heap: used, free, total and maximum size in MB
     */
    public static String describeMemory() {
        final Runtime runtime = Runtime.getRuntime();
        final long total = runtime.totalMemory();
        final long free = runtime.freeMemory();
        return StringUtils2.format("Memory: %d MB used, %d MB free, %d MB total, %d MB max",
            (total - free) / MB, free / MB, total / MB, runtime.maxMemory() / MB);
    }

    /**
     * Suggests a garbage collection to the virtual machine and, if {@code waitMs} is positive, waits up to
     * that long until a collection has happened.
     *
     * @param waitMs    Longest time to wait in milliseconds; 0 not to wait
     * @return          {@code true} if a collection was seen to happen
     */
    public static boolean suggestGc(long waitMs) {
        final WeakReference<Object> probe = new WeakReference<>(new Object());
        final long deadline = System.currentTimeMillis() + waitMs;
        System.gc();
        while (probe.get() != null && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            System.gc();
        }
        return probe.get() == null;
    }
}
