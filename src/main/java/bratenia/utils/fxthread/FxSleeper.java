package bratenia.utils.fxthread;

/**
 * FxSleeper is a collection of methods that simplify putting threads to sleep.
 */
public final class FxSleeper {

  /**
   * Put the calling thread to sleep for the given number of milliseconds (ms).
   * The calling thread must *not* be the JavaFX UI thread. 
   */
  public static void sleepOffFxThread(long ms) {
    FxThreads.checkThread(false, "You cannot put the graphics thread to sleep!");

    if (ms > 0) {
      try {
        Thread.sleep(ms);
      } catch (InterruptedException ignored) {}
    }
  }

  /**
   * Put the calling thread to sleep until a specific time, expressed in milliseconds since January 1, 1970.
   * The calling thread must *not* be the JavaFX UI thread.
   */
  public static void sleepUntil(long ms) {
    final long toSleep = ms - System.currentTimeMillis();
    if (toSleep > 0) {
      sleepOffFxThread(toSleep);
    }
  }
}
