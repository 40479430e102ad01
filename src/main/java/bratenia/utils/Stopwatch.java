package bratenia.utils;

/**
 * A simple stopwatch with nanosecond time granularity, based on
 * {@link System#nanoTime()}. This class is intended for a single 
 * thread to measure its own operations. 
 */
public final class Stopwatch {
    
    private boolean paused;
    private long accumulated;
    private long startNanos;
    
    public Stopwatch() {
        this(false);
    }
    
    /**
     * Initialize a new stopwatch either running or paused.
     * 
     * @param initiallyPaused      {@code true} to start paused with nothing elapsed; 
     *                             {@code false} to start running immediately.
     */
    public Stopwatch(boolean initiallyPaused) {
        // startNanos is left unset here, which is harmless because elapsedNanos never reads it
        // while paused.
        if (initiallyPaused) {
            accumulated = 0;
            paused = true;
        }
        else
            reset();
    }
    
    /**
     * Reset the watch's start time to the current time, and clears
     * the paused field. 
     */
    public void reset() {
        // Restarts from zero even when paused, discarding any accumulated time.
        startNanos = System.nanoTime();
        accumulated = 0;
        paused = false;
    }
    
    /** Pause the watch. */
    public void pause() {
        // Read the elapsed time while still running; setting paused first would make elapsedNanos
        // return the old accumulated value. Pausing twice keeps the same total.
        accumulated = elapsedNanos();
        paused = true;
    }
    
    public boolean isPaused() {
        return paused;
    }
    
    /** Number of nanoseconds elapsed */
    public long elapsedNanos() {
        if (paused)
            return accumulated;
        else
            return System.nanoTime() - startNanos + accumulated;
    }
    
    /** Number of milliseconds elapsed */
    public long elapsedMillis() {
        return elapsedNanos() / 1000000l;
    }
    
    /** Number of seconds elapsed */
    public double elapsedSeconds() {
        // Truncates to whole milliseconds before dividing: 1,234,567,890 ns gives 1234, then 1.234
        // seconds.
        return elapsedNanos() / 1000000l / 1000.0;
    }
}
