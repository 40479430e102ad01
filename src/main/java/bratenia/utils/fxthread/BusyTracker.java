package bratenia.utils.fxthread;

import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Set;

/**
 * BusyTracker makes it possible for a group of operations to concurrently report
 * a busy/not-busy state.  Determining the overall busy state is as simple as an
 * invocation to the isActive method.
 * <p/>
 * A BusyTracker maintains a set of tokens; it is active while that set is not empty.
 * <p/>
 * Derived classes must override 'onActiveChanged' to handle state updates.
 * addToken, removeToken, clearTokens and isActive can be called from any thread and are thread safe.
 */
public abstract class BusyTracker {
  /**
   * Implement this method to receive notification when the busy state changes.
   */
  public abstract void onActiveChanged(boolean active);

  /**
   * Add the given key to this tracker.
   * This operation can be invoked on any thread, and doing so is thread safe.
   */
  public void addToken(String key) {
    Preconditions.checkArgument(!StringUtils2.isBlank(key));

    boolean fireChange = false;
    synchronized (this) {
      boolean wasActive = isActive();
      activeTokens.add(key);
      fireChange = wasActive != isActive();
    }

    if (fireChange) {
      onActiveChanged(isActive());
    }
  }

  /**
   * Remove the given key from this tracker.
   * This operation can be invoked on any thread, and doing so is thread safe.
   */
  public void removeToken(String key) {
    Preconditions.checkArgument(!StringUtils2.isBlank(key));

    boolean fireChange = false;
    synchronized (this) {
      boolean wasActive = isActive();
      activeTokens.remove(key);
      fireChange = wasActive != isActive();
    }

    if (fireChange) {
      onActiveChanged(isActive());
    }
  }

  /**
   * Return true if any tokens have been registered with this tracker.
   */
  public boolean isActive() {
    boolean result;
    synchronized (this) {
      result = !activeTokens.isEmpty();
    }

    return result;
  }

  /**
   * Remove all tokens from this tracker, notifying of a state change if it was active.
   * This operation can be invoked on any thread, and doing so is thread safe.
   */
  public void clearTokens() {
    boolean fireChange = false;
    synchronized (this) {
      boolean wasActive = isActive();

      for (String key : new HashSet<String>(activeTokens)) {
        Preconditions.checkArgument(!StringUtils2.isBlank(key));
        activeTokens.remove(key);
      }

      fireChange = wasActive != isActive();
    }

    if (fireChange) {
      onActiveChanged(isActive());
    }
  }

  //--------------------------------------------------------------------------------------------

  protected BusyTracker() {}

  private final Set<String> activeTokens = Sets.newHashSet();  // tokens for every active request
}
