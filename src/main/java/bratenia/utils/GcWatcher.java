package bratenia.utils;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.utils.fxthread.NamedThread;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedSet;

/**
 * Useful for debugging memory leaks.  If the {@code platform.debug.mem}
 * preference is enabled, this class can be used to watch for objects
 * that should not be held in memory.
 * <p>
 * When objects are passed to {@link #track(Object)}, they are registered
 * using phantom and weak references so that they can still be reclaimed
 * by the garbage collector.
 * <p>
 * Once an object is freed it will automatically be unregistered. The
 * {@link #track(Object)} and {@link #printUncollected()} methods are both
 * synchronized on this class.
 *
 * @see #track(Object)
 * @see #printUncollected()
 */
public final class GcWatcher {
    
    /** 
     * <i>queue</i> is the {@link ReferenceQueue} that will be tied to
     * {@link PhantomReference}s created when objects are passed to
     * {@link #track(Object)}. 
     */
    private static ReferenceQueue queue;
    
    /** 
     * <i>tracked</i> is a collection of {@link PhantomReference}s
     * created when object are passed into {@link #track(Object)}. Elements 
     * are added to the set when {@link #track(Object)} is called, and 
     * removed by the watcher thread when the garbage collector collects 
     * an object. 
     */
    private static SortedSet tracked;
    
    /**
     * <i>instanceCounts</i> is used to count occurrences of an object's
     * class so deleted objects can be identified separately.
     */
    private static Map instanceCounts;
    
    /** 
     * <i>tracker</i> is a {@link ReferenceList} of tracked objects used to 
     * ensure objects are registered only once 
     */
    private static ReferenceList tracker;
    
    /** Initialize the watcher */
    static {
        if (Prefs.getBoolean("platform.debug.mem")) {
            queue = new ReferenceQueue();
            tracked = Sets.newTreeSet();
            instanceCounts = Maps.newHashMap();
            tracker = new ReferenceList();
            
            Thread gcWatcher = new NamedThread("GCWatcherThread") {
                @Override public void run() {
                    while (!isInterrupted()) {
                        try {
                            Reference ref = queue.remove();
                            WatchedRef watched = null;
                            synchronized (GcWatcher.class) {
                                watched = (WatchedRef)ref;
                                if (!tracked.remove(ref))
                                    throw new IllegalStateException();
                            }
                            System.err.println("----- Collected: " + describe(watched));
                        }
                        catch (InterruptedException ex) {
                            break;
                        }
                    }
                }
            };
            gcWatcher.setDaemon(true);
            gcWatcher.start();
        }
        else {
            queue = null;
            tracked = null;
            instanceCounts = null;
            tracker = null;
        }
    }
    
    // --------------------------------------------------------------------------------
    // No creation/instantiation.
    // --------------------------------------------------------------------------------
    
    private GcWatcher() {}
    
    // --------------------------------------------------------------------------------
    // Public/utility  methods
    // --------------------------------------------------------------------------------
    
    /**
     * Starts watching a reference to an object. If the object has not 
     * been passed to this method before, it will be added to the {@link 
     * #tracker} and a new phantom reference to it will be added to
     * {@link #tracked}. Objects already in the tracker are ignored.
     * <P>
     * This method should be called just before an object is thought to
     * be eligible for garbage collection.
     * 
     * @param ref    The object instance to watch
     * @see #printUncollected()
     */
    public static synchronized void track(Object ref) {
        if (queue != null && ref != null && !tracker.contains(ref)) {
            Class type = ref.getClass();
            Integer count = (Integer)instanceCounts.get(type);
            if (count == null)
                count = 1;
            else
                count++;
            instanceCounts.put(ref.getClass(), count);
            
            WatchedRef watched = new WatchedRef(ref, count);
            tracked.add(watched);
            tracker.add(ref);
            
            System.err.println("+++++ Watching: " + describe(watched));
        }
    }
        
    /**
     * Prints to the standard error any objects that haven't yet been 
     * garbage collected, followed by the number of watched objects 
     * that haven't yet been freed.
     */
    public static synchronized void printUncollected() {
        if (tracked == null)
			System.err.println("===== Uncollected: nothing");
        else {
            Iterator iter = tracked.iterator();
            while (iter.hasNext())
                System.err.println("===== Uncollected: " + describe((WatchedRef)iter.next()));
            System.err.println("===== Watched Objects: " + tracker.countLive());
        }
	}
    
    /**
     * Counts the number of items in {@link #tracked} that have the 
     * given type.
     * 
     * @param type      The type to check
     * @return          Count of instances with that type
     */
    private static synchronized int countUncollected(Class type) {
        int count = 0;
        if (tracked != null) {
            Iterator iter = tracked.iterator();
            WatchedRef item = null;
            while (iter.hasNext()) {
                item = (WatchedRef)iter.next();
                if (type == item.getType())
                    count++;
            }
        }
        return count;
    }
    
    /**
     * Formats the given reference as follows:
     *  
     * <pre>&lt;simple class name&gt; #&lt;instance count&gt; (&lt;uncollected count&gt; uncollected)</pre>
     * 
     * @param ref   A reference
     * @return      A formatted description of the reference
     */
    private static synchronized String describe(WatchedRef ref) {
        Class type = ref.getType();
        StringBuilder sb = new StringBuilder();
        sb.append(type.getSimpleName());
        sb.append(" #");
        sb.append(ref.getSerial());
        sb.append(" (");
        sb.append(countUncollected(type));
        sb.append(" uncollected)");
        return sb.toString();
    }
    
    // --------------------------------------------------------------------------------
    // Local classes
    // --------------------------------------------------------------------------------
    
    private static final class WatchedRef
        extends PhantomReference
        implements Comparable
    {
        /**
         * <i>type</i> records the type of the original reference.
         * When an item is removed from queue, we need a way to
         * keep track of the its type which has now been removed.
         */
        private final Class type;
        
        /**
         * <i>serial</i> is a serial number assigned to the reference 
         * when it is added to {@link GcWatcher#tracked}. This is 
         * used to enable both the collected and the uncollected objects
         * of the same type to be distinguished from each other.
         */
        private final int serial;
        
        public WatchedRef(Object ref, int serial) {
            super(ref, queue);
            if (ref == null)
                throw new IllegalArgumentException();
            type = ref.getClass();
            this.serial = serial;
        }
        
        public Class getType()   { return type; }
        public int getSerial()   { return serial; }
                
        /**
         * Compare this reference with another. Note that is reference has a
         * natural ordering that is inconsistent with equals.  If you overload
         * {@code equals()} for this class, then you must also overload the 
         * {@code compareTo()} method.
         * 
         * @param other         The other reference
         * @return              <0 if this instance "less than" than the other; 
         *                      0 if this instance "equal" to the other;
         *                      >0 if this instance "greater than" the other.
         */
        public int compareRef(WatchedRef other) {
            if (type == other.type)
                return serial - other.serial;
            else 
                return type.getName().compareTo(other.type.getName()); 
        }
        
        @Override
        public int compareTo(Object obj) {
            return compareRef((WatchedRef)obj);
        }
    }
    
    /**
     * Essentially, this is a {@link LinkedList} of 
     * {@link WeakReference}s that will turn over its
     * elements as the garbage collector claims them.
     * The {@link #countLive()} method will report the
     * current list size--which will shrink as 
     * objects are collected. This list is not used to keep any
     * objects alive, so it's safe to use with the watcher.
     */
    static class ReferenceList {
        
        private LinkedList refs;
        
        public ReferenceList() {
            refs = Lists.newLinkedList();
        }
        
        public void add(Object referent) {
            if (referent == null)
                throw new IllegalArgumentException();
            Reference ref = new WeakReference(referent);
            refs.add(ref);
        }
        
        /**
         * Searches the list for a matching referent. As a side-effect, any 
         * cleared (i.e., collected) references are removed from the list.
         * 
         * @param referent
         * @return          {@code true} if list contains the referent; {@code false} otherwise.
         */
        public boolean contains(Object referent) {
            Iterator iter = refs.iterator();
            boolean contains = false;
            while (iter.hasNext()) {
                Reference ref = (Reference)iter.next();
                Object associated = ref.get();
                if (associated == null)
                    iter.remove();
                else if (!contains && associated == referent)
                    contains = true;
            }
            return contains;
        }
        
        /**
         * Forces a cleanup of freed items from list, and
         * then returns the items list size.
         * 
         * @return              Number of items currently in list
         */
        public int countLive() {
            contains(new Object());
            return refs.size();
        }
    }
}
