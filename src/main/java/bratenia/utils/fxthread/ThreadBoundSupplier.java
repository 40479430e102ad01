package bratenia.utils.fxthread;

import com.google.common.base.Preconditions;

import java.util.function.Supplier;

/**
 * ThreadBoundSupplier encapsulates closures and references acquired on other threads
 * to perform work that must be done on the JavaFX UI thread.
 *
 * @param <T> The result type that this supplier generates.
 */
public abstract class ThreadBoundSupplier<T> {

  /**
   * ThreadBoundSupplier.getOnFxThread retrieves a supplier's value on the JavaFX UI thread.
   * If the calling thread is already the FX thread, then supplier::get() is implicitly called.
   * Otherwise, supplier::get() is scheduled via a call to FxThreads::runAndWaitSafely().
   */
  public static <T> T getOnFxThread(final Supplier<? extends T> supplier) {
    return wrap(supplier).evaluate();
  }

  public static <T> ThreadBoundSupplier<T> wrap(final Supplier<? extends T> supplier) {
    Preconditions.checkArgument(supplier != null);

    return new ThreadBoundSupplier<T>() {
      @Override
      protected T supply() {
        return supplier.get();
      }
    };
  }

  /**
   * Override this method to return a value for the registered instance.
   */
  protected abstract T supply();

  //---------------------------------------------------------------------

  private T value = null;

  public T evaluate() {
    value = null;

    Runnable runnable = () -> value = supply();
    try {
      if (FxThreads.isFxThread()) {
        runnable.run();
      } else {
        FxThreads.runAndWaitSafely(runnable);
      }

    } catch (Throwable e) {
      value = null;
      throw new RuntimeException(e);
    }

    return value;
  }
}
