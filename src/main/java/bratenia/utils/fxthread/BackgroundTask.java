package bratenia.utils.fxthread;

import com.google.common.base.Preconditions;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * BackgroundTask is a mechanism for quickly kicking off a background task and receiving a
 * notification of the result on the graphics thread when it completes.
 * <p/>
 * BackgroundTask contains all of the thread management and glue to allow one to simply define
 * a piece of work to be done in the background, and a consumer of the work's result that is
 * called on the graphics thread.
 */
public abstract class BackgroundTask<T> {

  /**
   * Run the given work on a background worker thread and have a consumer handle the
   * computed result on the graphics thread.  Neither supplier nor consumer may be null.
   */
  public static void runInBackground(Supplier supplier, Consumer consumer) {
    create(supplier, consumer).start();
  }

  /**
   * Create and return an instance of BackgroundTask with the given supplier and consumer.
   * Neither supplier nor consumer may be null.
   */
  @SuppressWarnings("unchecked")
  public static BackgroundTask create(Supplier supplier, Consumer consumer) {
    Preconditions.checkArgument(supplier != null);
    Preconditions.checkArgument(consumer != null);

    return new BackgroundTask() {
      @Override protected Object compute() { return supplier.get(); }
      @Override protected void   onResult(Object result) { consumer.accept(result); }
    };
  }

  /**
   * Override this method to perform work on a background thread.
   */
  protected abstract T compute();

  /**
   * Override this method to handle work on the graphics thread once the
   * results of compute() are available.
   */
  protected abstract void onResult(T value);

  /**
   * Start this request off in the background.
   */
  public void start() {
    final Runnable runnable = () -> {
      final Thread thread = threadRef.getThread();
      if (thread != null) {
        thread.start();
      }
    };

    if (FxThreads.isFxThread()) {
      runnable.run();
    } else {
      FxThreads.runLater(runnable);
    }
  }

  //--------------------------------------------------------------------------------------------

  private WorkerThreadRef threadRef;
  private T result;

  private synchronized T getResult() {
    return result;
  }

  private synchronized void setResult(T value) {
    result = value;
  }

  public BackgroundTask() {
    final Runnable runnable = () -> {
      try {
        setResult(compute());

      } finally {
        threadRef.clearThread();
      }

      FxThreads.runLater(() -> onResult(getResult()));
    };

    final Thread thread = new NamedThread("GraphicsWorkerBackgroundThread", runnable);

    threadRef = new WorkerThreadRef(thread);
  }

  private static class WorkerThreadRef {
    private Thread thread;

    WorkerThreadRef(Thread thread) {
      this.thread = thread;
    }

    synchronized Thread getThread() {
      return thread;
    }

    synchronized void clearThread() {
      thread = null;
    }
  }
}
