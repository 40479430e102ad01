package bratenia.utils.fxthread;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Requests made on an instance of this class are coalesced: while one run is already pending on the
 * JavaFX thread, further requests are absorbed, and execute() is called once when the pending run is dequeued.
 */
public abstract class CoalescedTask {

  /**
   * Every time you have information that you want to have realized on the event queue, call this method.
   * FxThreads.runLater() is called on the privately held Runnable in this class; when that Runnable is run,
   * execute() is called automatically.
   */
  public void schedule() {
    if (pending.compareAndSet(false, true)) {  // if this is the first request, queue up the drainTask
      FxThreads.runLater(drainTask);
    }
  }

  /**
   * Override this method to perform the requested work.
   * This is only called on the UI thread.
   * <b>ATTN:</b> It is up to the implementer to do any synchronization of the data it uses.
   */
  public abstract void execute();

  private AtomicBoolean pending = new AtomicBoolean(false);

  private final Runnable drainTask = () -> {
    if (pending.getAndSet(false)) {
      execute();
    }
  };
}
