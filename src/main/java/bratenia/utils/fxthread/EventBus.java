package bratenia.utils.fxthread;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * EventBus lets listeners subscribe to keys and be notified via a Notifiable callback
 * when an event is fired for a key.  Firing is synchronous and takes place on the
 * JavaFX graphics thread.
 */
public class EventBus {

  //--------------------------- Subscribe & Unsubscribe ------------------------------------

  /**
   * EventBus.Notifiable defines an interface that a class may implement
   * in order to be notified when an EventBus changes.
   */
  public interface Notifiable {
    /**
     * This method receives notification that an EventBus has changed.
     *
     * @param listener A listener that was registered via subscribe or addSubscription.
     */
    void fireOn(Object listener);
  }

  /**
   * Start listening for EventBus changes on all keys.  The given listener will be retained until it
   * has been removed via unsubscribe(...).  A null listener is ignored.
   */
  public final void subscribe(Object listener) {
    addSubscription(false, listener);
  }

  /**
   * Add the given listener on behalf of the given set of keys.  When unsubscribing, the set of keys
   * should match the arguments to a corresponding call to this method, but it is not required.  That is,
   * regardless of what keys are given when unsubscribing, all matching registrations will be removed.
   * <p/>
   * If keys is null or has a length of 0 or keys[0] is null, then the listener is registered for all keys.
   * <p/>
   * Some number (0, one, or more) of listener/key pairs can be marked as having a higher priority,
   * which has the effect of ensuring that the relevant listeners get notified first.
   * <p/>
   * A null listener is ignored.
   */
  public final void addSubscription(boolean higherPriority, Object listener, Object... keys) {
    // Callers on any thread only enqueue here. The maps change when processPending next runs on
    // the graphics thread. fireKey runs it before notifying, so a subscribe made just before a
    // fire is still seen.
    synchronized (pendingOps) {
      if (listener != null) {
        if (keys == null || keys.length == 0 || keys[0] == null) {
          // Only keys[0] is checked, so {null, k} also registers for all keys and k is dropped.
          keys = new Object[]{ALL_KEYS};  // if no keys are provided, then we're wanting to listen to all keys
        }

        pendingOps.add(new PendingOp(true, higherPriority, keys, listener));
        scheduleFlush();
      }
    }
  }

  /**
   * Stop subscribing the given instance to the given set of keys.  If a listener is added more
   * than once, then all matching instances for the given listener will be removed.
   * <p/>
   * If keys is null or has a length of 0 or keys[0] is null, then all registrations for the given listener
   * are removed.
   * <p/>
   * A null listener is ignored.
   */
  public final void unsubscribe(Object listener, Object... keys) {
    synchronized (pendingOps) {
      if (listener != null) {
        // Keys are not turned into ALL_KEYS here. PendingOp turns empty or null-led keys into
        // null, which processPending reads as every key the listener is registered under.
        pendingOps.add(new PendingOp(false, false, keys, listener));  // second 'false' is meaningless here
        scheduleFlush();
      }
    }
  }

  /**
   * Subscribe primary and secondary subscribers contained in the given EventBus to this instance.
   * <p/>
   * Unlike subscribe and unsubscribe, which queue their work, this takes effect immediately
   * on the graphics thread.
   */
  public final void addAllFrom(EventBus other) {
    FxThreads.runAndWaitSafely(() -> mergeFrom(other, true));
  }

  /**
   * Un-subscribe all primary and secondary subscribers contained in the given
   * EventBus from this instance.
   * <p/>
   * This operation, like addAllFrom, takes place immediately.
   */
  public final void removeAllFrom(EventBus other) {
    FxThreads.runAndWaitSafely(() -> mergeFrom(other, false));
  }

  private void mergeFrom(EventBus other, boolean generateAdds) {
    FxThreads.assertThread(true);
    Preconditions.checkNotNull(other);

    // Both queues are drained first. That way the copied registrations include other's queued
    // requests, and this bus's earlier requests apply before the merged ones.
    synchronized (other.pendingOps) {
      synchronized (pendingOps) {
        other.processPending();   // process any pending subscribe/unsubscribe requests
        processPending();         // process any pending subscribe/unsubscribe requests

        // 'primaryListeners' contains a map of keys to listeners
        if (other.primaryListeners != null) {
          // Merged entries are queued rather than written into the maps, so no map is changed
          // while it is iterated, even when other is this bus.
          for (Object key : other.primaryListeners.keySet()) {
            for (Object listener : (Set) other.primaryListeners.get(key)) {
              // Priority carries over: other's primary listeners become primary here.
              pendingOps.add(new PendingOp(generateAdds, true, new Object[]{key}, listener));
            }
          }
        }

        // 'secondaryListeners' contains a map of keys to listeners
        if (other.secondaryListeners != null) {
          for (Object key : other.secondaryListeners.keySet()) {
            for (Object listener : (Set) other.secondaryListeners.get(key)) {
              pendingOps.add(new PendingOp(generateAdds, false, new Object[]{key}, listener));
            }
          }
        }

        processPending();   // process any pending subscribe/unsubscribe requests
      }
    }
  }

  //--------------------------------- Event Firing ------------------------------------------

  /**
   * Notify the subscribers registered for all keys.
   */
  public final void fireAll(Notifiable n) {
    fire(ALL_KEYS, n);
  }

  /**
   * Notify the subscribers of the given key, then the subscribers registered for all keys.
   */
  public final void fire(Object listener, Notifiable n) {
    Preconditions.checkNotNull(listener);
    Preconditions.checkNotNull(n);

    FxThreads.runAndWaitSafely(() -> {
      fireKey(listener, n); // notify the given listener/key

      // if the given listener/key wasn't "all keys", then notify "all keys"
      if (listener != ALL_KEYS) {
        fireKey(ALL_KEYS, n);
      }
    });
  }

  private void fireKey(Object listener, Notifiable n) {
    FxThreads.assertThread(true);

    // Queued subscribe and unsubscribe requests are applied first, so one made before this fire is
    // honored.
    processPending();

    //----- fire on all PRIORITY subscribers
    if (primaryListeners != null && primaryListeners.containsKey(listener)) {
      // This loop iterates a copy. A callback that fires again or merges another bus runs
      // processPending, which can change or remove this set mid-loop.
      for (Object instance : ImmutableSet.copyOf((Set) primaryListeners.get(listener))) {
        n.fireOn(instance);
      }
    }

    //----- fire on all normal subscribers
    if (secondaryListeners != null && secondaryListeners.containsKey(listener)) {
      for (Object instance : ImmutableSet.copyOf((Set) secondaryListeners.get(listener))) {
        n.fireOn(instance);
      }
    }
  }

  //--------------------------------- Testing ------------------------------------------

  public final void assertNoListeners() {
    FxThreads.runAndWaitSafely(() -> {
      processPending();

      if (primaryListeners != null) {
        for (Object listener : primaryListeners.keySet()) {
          // processPending removes empty sets, so any key still present holds a listener. The
          // first one found is reported.
          if (((Set) primaryListeners.get(listener)).iterator().hasNext()) {
            Object instance = ((Set) primaryListeners.get(listener)).iterator().next();
            throw new IllegalStateException("Found unexpected listener: " + instance);
          }
        }
      }

      if (secondaryListeners != null) {
        for (Object listener : secondaryListeners.keySet()) {
          if (((Set) secondaryListeners.get(listener)).iterator().hasNext()) {
            Object instance = ((Set) secondaryListeners.get(listener)).iterator().next();
            throw new IllegalStateException("Found unexpected listener: " + instance);
          }
        }
      }
    });
  }

  public final void clear() {
    FxThreads.runAndWaitSafely(() -> {
      synchronized (pendingOps) {
        // With the queue emptied, a flush already scheduled by scheduleFlush finds nothing to do.
        pendingOps.clear();
        primaryListeners = null;
        secondaryListeners = null;
      }
    });
  }


  //--------------------------------------------------------------------------------------------

  private static final Object ALL_KEYS = new Object(); // acts as a wildcard for subscriptions

  /**
   * Invariant: each map is null or maps keys to non-empty sets. processPending removes emptied
   * sets and nulls an empty map.
   */
  private Map primaryListeners = null;                // all priority registered listeners (keyed by interest)
  private Map secondaryListeners = null;              // all non-priority registered listeners (keyed by interest)
  private final Queue pendingOps = new LinkedList();  // stores pending operations for later processing

  private static final class PendingOp {
    public final boolean adding;
    public final boolean primary;
    public final Object[] keys;
    public final Object listener;

    public PendingOp(boolean adding, boolean primary, Object[] keys, Object listener) {
      Preconditions.checkNotNull(listener);

      this.adding = adding;
      this.primary = primary;
      this.listener = listener;

      // For a removal, null keys mean every key. addSubscription never passes null keys, and
      // processPending skips an add whose keys are null.
      this.keys = (keys == null || keys.length == 0 || keys[0] == null)
              ? null
              : keys;
    }
  }

  private void scheduleFlush() {
    // Each request schedules its own flush. A flush that finds the queue already drained, by an
    // earlier flush or a fire, does nothing.
    FxThreads.runLater(() -> processPending());
  }

  private void processPending() {
    FxThreads.assertThread(true);

    synchronized (pendingOps) {
      while (pendingOps.peek() != null) {
        PendingOp op = (PendingOp) pendingOps.remove();
        Object[] keys = op.keys;

        //----- ADD
        if (op.adding && keys != null) {
          if (op.primary) {
            if (primaryListeners == null) {
              primaryListeners = new HashMap();
            }

            for (Object key : keys) {
              if (key != null) {
                // The HashSet means adding the same listener twice to a key stores it once, so one
                // unsubscribe removes it.
                if (!primaryListeners.containsKey(key)) {
                  primaryListeners.put(key, new HashSet());
                }

                ((Set) primaryListeners.get(key)).add(op.listener);
              }
            }

          } else {
            if (secondaryListeners == null) {
              secondaryListeners = new HashMap();
            }

            for (Object key : keys) {
              if (key != null) {
                if (!secondaryListeners.containsKey(key)) {
                  secondaryListeners.put(key, new HashSet());
                }

                ((Set) secondaryListeners.get(key)).add(op.listener);
              }
            }
          }

        //----- REMOVE
        } else {
          if (primaryListeners != null) {
            // The key set is copied because emptied entries are removed from the map inside the
            // loop. A removal ignores op.primary and takes the listener out of both maps.
            Set keySet = ImmutableSet.copyOf(primaryListeners.keySet());
            for (Object interestSought : (keys == null) ? keySet.toArray(new Object[0]) : keys) {
              for (Object interestKey : keySet) {
                if (interestSought.equals(interestKey)) {
                  Set set = (Set) primaryListeners.get(interestKey);
                  set.remove(op.listener);
                  if (set.size() == 0) {
                    primaryListeners.remove(interestKey);
                  }
                }
              }
            }

            if (primaryListeners.size() == 0) {
              primaryListeners = null;
            }
          }

          if (secondaryListeners != null) {
            Set keySet = ImmutableSet.copyOf(secondaryListeners.keySet());
            for (Object interestSought : (keys == null) ? keySet.toArray(new Object[0]) : keys) {
              for (Object interestKey : keySet) {
                if (interestSought.equals(interestKey)) {
                  Set set = (Set) secondaryListeners.get(interestKey);
                  set.remove(op.listener);
                  if (set.size() == 0) {
                    secondaryListeners.remove(interestKey);
                  }
                }
              }
            }

            if (secondaryListeners.size() == 0) {
              secondaryListeners = null;
            }
          }
        }
      }
    }
  }
}
