package bratenia.ccma.application.actions;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.tasks.StartupRunner;
import bratenia.ccma.dialogs.StandardErrorHandler;
import bratenia.ccma.app.binding.ParentWindow;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.StringUtils2;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.command.CommandInvoker;
import bratenia.utils.fxthread.EventBus;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javafx.stage.Stage;
import javafx.stage.Window;

/** Keeps track of the running modules and runs launch tasks on its own command thread.
 * 
 */
public final class LauncherService {

    // singleton components.
    private static LauncherService instance = null;
    private final CommandInvoker taskRunner;
    private ActionRegistry actionRegistry;
    private Set runningModules = Sets.newHashSet();
    private final EventBus dispatcher = new EventBus();

    /** Provides access to the singleton instance of this class.  Creates it the first time it is needed.
     * 
     * @return this class's singleton.
     */
    public final static synchronized LauncherService getInstance() {
        if (instance == null) {
            instance = new LauncherService();
        }
        return instance;
    }

    /** Discards the singleton launcher service, if it was ever created.
     * 
     */
    public final static void shutdown() {
        if (instance != null) {
            instance.actionRegistry.start();
            // Clearing the field means the next getInstance builds a new service with its own
            // command thread and registry.
            instance = null;
        }
    }

    /** Creates the command thread with an error handler, and creates the action registry on that thread.
     * 
     */
    private LauncherService() {

        final StandardErrorHandler commandErrorHandler = new StandardErrorHandler() {

            @Override
            public void run() {

                // The standard handling runs first; the idle check is only queued after it, so a
                // task that fails while no module is running still leads to the startup task.
                super.run();

                // after an error, check again whether any module is still running.
                stopIfIdle();

            }
        };

        // create my worker...
        taskRunner = new CommandInvoker("LauncherService", commandErrorHandler);

        // The registry is built on the command thread, not the caller's, so getActionRegistry can
        // still return null until this queued command has run.
        taskRunner.execute(new BaseCommand(true, false) {
            @Override
            public void run() {
                actionRegistry = new ActionRegistry();
            }
        });

        // The priority is set after the registry command has already been queued.
        taskRunner.setPriority(Thread.MAX_PRIORITY);
    }

    public static void checkLauncherThread() {
        // Calling this also creates the service if it does not exist yet.
        if (!getInstance().taskRunner.isOnCommandThread()) {
            throw new IllegalStateException("Current thread is not the LauncherService thread");
        }
    }

    /** Causes the supplied module to be stored in the current set of running modules, and notifies the state listeners.
     * 
     * @param module - the module that just launched.
     */
    private void startModule(final LaunchableModule module) {

        Preconditions.checkNotNull(module);
        // The set itself is the monitor for every read and write of the running modules.
        synchronized (runningModules) {
            runningModules.add(module);
        }
        // On exit the module is removed under the lock before listeners hear of it, so a listener
        // calling getModules no longer sees it.
        module.setExitListener(() -> {
            // when the module exits, it will call this method, and we'll remove the module.
            synchronized (runningModules) {
                runningModules.remove(module);
            }
            Log.logObject(StringUtils2.center(" Exiting " + module.getType().getDisplayName() + " ", '*'));
            Log.newline();
            notifyModuleChange(module.getType(), false);
            // Each exit queues an idle check; the startup task is queued only if the set is empty
            // when that check runs on the command thread.
            stopIfIdle();
        });

        Log.newline();
        Log.logObject(StringUtils2.center(" Starting " + module.getType().getDisplayName() + " ", '*'));
        notifyModuleChange(module.getType(), true);
    }

    /** Queues a check on the launcher thread that runs the startup task once no module is running any more.
     *   
     */
    private void stopIfIdle() {

        Command task = new BaseCommand(false, false) {
            @Override
            public void run() {
                super.run();

                // A one-shot command; it does nothing when at least one module is still
                // registered.
                if (runningModules.size() == 0) {
                    new StartupRunner().enqueue();
                }
            }
        };

        taskRunner.execute(task);
    }

    /** Used by launcher tasks (or subtaks) to check if they can create another instance of the specified module (if they can.)
     * 
     * @param type - the type of module to test
     * @return true if a new module of the specified type can be launched using the current conditions.
     */
    public boolean canLaunch(final FeatureFlags type) {

        Preconditions.checkNotNull(type);

        synchronized (runningModules) {
            // Only the first matching module found decides the answer. If it is busy, no new
            // instance is allowed; if none match, a launch is always allowed.
            Iterator iter = getModules(type).iterator();
            if (iter.hasNext()) {
                return !((LaunchableModule) iter.next()).isBusy();
            } else {
                return true;
            }
        }
    }

    /** Obtains a snapshot list of all modules of the specified type.
     * 
     * @param type - the type of module, or null to get them all.
     * @return a list, which should be discarded after use.
     */
    public List getModules(final FeatureFlags type) {

        List list = Lists.newLinkedList();
        synchronized (runningModules) {

            if (type == null) {
                // With a null type, modules are gathered type by type in enum order, so a module
                // whose class fits several types' module classes appears once for each of them.
                for (FeatureFlags moduleType : EnumSet.allOf(FeatureFlags.class)) {
                    assert moduleType != null;
                    list.addAll(getModules(moduleType));
                }

            } else {
                for (Iterator i = runningModules.iterator(); i.hasNext();) {

                    LaunchableModule module = (LaunchableModule) i.next();
                    // The module class is matched with isAssignableFrom, so subclasses of the
                    // type's module class count as that type.
                    if (type.getModuleClass().isAssignableFrom(module.getClass())) {
                        list.add(module);
                    }
                }
            }
        }
        return list;
    }

    /** @return the running module whose stage is the focused stage or the nearest of its owners, or null if there is none.
     */
    public LaunchableModule getActiveModule() {

        return (LaunchableModule) new ThreadBoundSupplier() {

            /** Walks from the focused stage up through its owners until a stage belonging to a running module is found. */
            protected LaunchableModule findActiveModule() {
                LaunchableModule module = null;
                Stage stage = AppWindows.getActiveWindow();
                // The labeled break leaves both loops on the first match. Stages are compared by
                // identity, not equals.
                search:
                while (stage != null) {
                    synchronized (runningModules) {
                        for (Iterator i = runningModules.iterator(); i.hasNext();) {
                            LaunchableModule candidate = (LaunchableModule) i.next();
                            if (stage == candidate.getStage()) {
                                module = candidate;
                                break search;
                            }
                        }
                    }

                    Window parentWindow = stage.getOwner();
                    // An owner that is not a Stage, or no owner, ends the walk, and the result is
                    // then null.
                    stage = parentWindow instanceof Stage ? (Stage) parentWindow : null;
                }
                return module;
            }

            @Override
            protected Object supply() {
                return findActiveModule();
            }

        }.evaluate();

    }

    /** Provides access to the action registry created on the launcher thread.
     * 
     * @return the registry that belongs to this service object.
     */
    public ActionRegistry getActionRegistry() {
        return actionRegistry;
    }

    /** Adds the specified listener to the set notified when a module starts or exits.
     * 
     * @param listener - the listener to be notified.
     */
    public void addListener(final StateListener listener) {
        dispatcher.subscribe(listener);
    }

    /** Removes the specified listener from the set notified when a module starts or exits.
     * 
     * @param listener - the listener to be notified.
     */
    public void removeListener(final StateListener listener) {
        dispatcher.unsubscribe(listener, new Object[0]);
    }

    /** Scans the list of the currently running modules, searching for one that a) matches the specified type, and b) has an associated stage.
     * When it is found, we de-iconify it, call its 'toFront' method and set focus to that stage.
     * 
     * @param type - the type of module we want to bring to the front.
     */
    private void bringModuleToFront(final FeatureFlags type) {

        synchronized (runningModules) {
            LaunchableModule module;
            for (Iterator i = runningModules.iterator(); i.hasNext();) {
                module = (LaunchableModule) i.next();
                // The type is dereferenced here, so a null type throws NullPointerException.
                if (type.getModuleClass().isAssignableFrom(module.getClass())) {

                    // we have a module of the desired type.  Bring it to the front only if it has a stage.
                    final ParentWindow window = module.getStage();
                    if (window != null) {
                        // pop it to the front and request focus.
                        FxThreads.runLater(() -> {
                            window.setIconified(false);
                            window.toFront();
                            window.requestFocus();
                        });
                        break;
                    }
                }
            }
        }
    }

    /** Notifies all the established state listeners that the indicated module has either started or exited, based upon the
     * 'started' flag.
     * 
     * @param type - the type of module whose state has changed.
     * @param started - true if the module is now running, false if it is no longer active.
     */
    private void notifyModuleChange(FeatureFlags type, boolean started) {

        Preconditions.checkNotNull(type);
        final FeatureFlags finalType = type;
        final boolean finalStarted = started;
        // Every subscribed listener is called with the same type, choosing onActivated or
        // onDeactivated from the flag.
        dispatcher.fireAll((dest) -> {
            StateListener listener = (StateListener) dest;
            if (finalStarted) {
                listener.onActivated(finalType);
            } else {
                listener.onDeactivated(finalType);
            }
        });
    }

    /** Runs the task on the launcher thread.
     * 
     * @param task - the task to run; ignored if null
     * @param synchronous - true to wait until the task has run
     */
    public static void postTask(final Command task, boolean synchronous) {
        // A null task is ignored and nothing is queued.
        if (task != null) {
            if (synchronous) {
                // The caller blocks until the task has run on the launcher thread.
                getInstance().taskRunner.executeAndWait(task);
            } else {
                getInstance().taskRunner.execute(task);
            }
        }
    }

    /** Base class for the tasks run on the launcher thread.
     * 
     */
    public abstract static class LauncherTask extends BaseCommand {

        protected LauncherTask() {
            super(false, false, false);
        }

        /** Handles actual registration of the module with the launcher service.
         * 
         * @param module - the module to register
         */
        protected void registerModule(LaunchableModule module) {
            LauncherService.getInstance().startModule(module);
        }

        /** Determines if the specified module is launchable by handing work off to the enclosing class.  
         * 
         * @param flags - the type of module to test
         * @return true only if the requested module can be launched.
         */
        protected boolean isModuleLaunchable(final FeatureFlags flags) {
            return LauncherService.getInstance().canLaunch(flags);
        }

        /** Hands off work to the enclosing class's service.
         * @param flags - the type of module we are supposed to be bringing to the front.
         */
        protected void bringToFront(final FeatureFlags flags) {
            LauncherService.getInstance().bringModuleToFront(flags);
        }

        /** Enqueues this task to the launch service (very common operation)
         * 
         */
        public void enqueue() {
            LauncherService.getInstance();
            postTask(this, false);
        }
    }

}
