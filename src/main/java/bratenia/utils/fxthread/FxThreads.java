package bratenia.utils.fxthread;

import bratenia.ccma.application.JavaFX;
import bratenia.utils.StringUtils2;

import com.sun.javafx.tk.TKPulseListener;
import com.sun.javafx.tk.Toolkit;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javafx.application.Platform;

/**
 * Helper library for handling work related to the JavaFX graphics thread.
 */
public final class FxThreads {

  /**
   * Assert that the current thread is or is not the JavaFX thread,
   * throwing IllegalStateException if the thread state is not as expected.
   */
  public static void assertThread(boolean mustBeFxThread) {
    checkThread(mustBeFxThread, null);
  }

  /**
   * Assert that the current thread is or is not the JavaFX thread,
   * throwing IllegalStateException with the given message if the thread state is not as expected.
   */
  public static void checkThread(boolean mustBeFxThread, String message) {
    if (StringUtils2.isBlank(message)) {
      message = (mustBeFxThread)
              ? "current thread should be the Graphics Thread, but it isn't!"
              : "current thread is the Graphics Thread, but it shouldn't be!";
    }
    if (mustBeFxThread != isFxThread()) {
      throw new IllegalStateException(message);
    }
  }

  /**
   * FxThreads.isFxThread returns true if the calling thread is
   * the JavaFX Application thread.
   */
  public static boolean isFxThread() {
    return Platform.isFxApplicationThread();
  }

  public static void runLater(Runnable command) {
    if (command != null) {
      Platform.runLater(command);
    }
  }

  /**
   * FxThreads.runAndWaitSafely invokes the given Runnable and waits until after it has completed.
   * If called from the JavaFX Application thread, then runnable.run() is implicitly called.
   * Otherwise, runnable.run() is scheduled via a call to Platform.runLater(),
   * and the calling thread waits for that call to return.
   *
   * @param runnable      The work to be done.
   * @returns false if the thread was interrupted while waiting on the JavaFX thread to complete processing.
   * @throws RuntimeException if a lower-level exception was encountered.
   */
  public static boolean runAndWaitSafely(Runnable runnable) {
    boolean result = true;
    try {
      if (runnable != null) {
        if (Platform.isFxApplicationThread()) {
          runnable.run();
        } else {
          runAndAwait(runnable);
        }
      }

    } catch (InterruptedException e) {
      result = false;
    } catch (ExecutionException e) {
      throw new RuntimeException(e.getCause());
    }

    return result;
  }

  /**
   * FxThreads.enqueue queues the given Runnable; queued Runnables are posted
   * to the JavaFX UI thread after the next scene pulse.
   */
  public static void enqueue(Runnable action) {
    if (action != null) {
      if (isFxThread()) {
        pendingRunnables.add(action);
      } else {
        runLater(() -> pendingRunnables.add(action));
      }
    }
  }

  //--------------------------------------------------------------------------------------------

  private static final Queue pendingRunnables = new LinkedList<Runnable>();
  private static final Object pulseListener;


  static {
    if (!JavaFX.isInitialized()) {
      JavaFX.initialize();
    }

    pulseListener = installPulseListener();
    assert pulseListener != null;
  }

  private FxThreads() {
    throw new UnsupportedOperationException();
  }

  private static void runAndAwait(Runnable runnable) throws InterruptedException, ExecutionException {
    if (Platform.isFxApplicationThread()) {
      throw new Error("Cannot invoke this method on the JavaFx thread.");
    }

    Lock lock = new ReentrantLock();
    Condition condition = lock.newCondition();
    AtomicBoolean done = new AtomicBoolean(false);
    final Throwable[] errors = new Throwable[1];

    lock.lock();
    try {
      Platform.runLater(() -> {
        try {
          lock.lock();
          runnable.run();
        } catch (Throwable e) {
          errors[0] = e;
        } finally {
          try {
            done.set(true);
            condition.signal();
          } finally {
            lock.unlock();
          }
        }
      });

      while (!done.get()) {
        condition.await();
      }

      if (errors[0] != null) {
        throw new ExecutionException(errors[0]);
      }

    } finally {
      lock.unlock();
    }
  }

  private static Object installPulseListener() {
    TKPulseListener result = null;
    try {
      TKPulseListener l = () -> {
        while (!pendingRunnables.isEmpty()) {
          runLater((Runnable) pendingRunnables.remove());
        }
      };
      Toolkit.getToolkit().addPostSceneTkPulseListener(l);
      result = l;

    } catch (Throwable e) {
      throw new RuntimeException("can't listen for pulses", e);
    }

    return result;
  }
}
