package bratenia.utils.command;

import bratenia.ccma.dialogs.StandardErrorHandler;

import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.collect.Sets;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Set;

/**
 * Performs the run method of Command objects on a separate (background)
 * thread and supports undo/redo.
 * <p>
 * There should be one instance of CommandInvoker for each module of the program.
 * <p>
 * Is MT safe. Objects and sub-objects passed to this class can be used
 * by multiple threads, they are synchronized (where needed) internally.
 * <p>
 * Listener objects are responsible for being MT safe.
 */
public final class CommandInvoker
{
    /**
     * Catch throwables that are thrown while running Commands on the background
     * queue (or in the background thread).
     */
    private static final Thread.UncaughtExceptionHandler exceptionHandler = (thread, exception) ->
    {
        Log.logWithThrowable("SERIOUS PROBLEM in CommandInvoker: ", exception);
    };

    private final DispatchQueue dispatchQueue;

    private final DispatchQueue commandQueue;

    /**
     * The UndoHistory is a means to access the Undo and Redo logic.
     */
    private final UndoHistory undoHistory = new UndoHistory(100);

    /**
     * Command executed after a command has failed; may be null.
     */
    private Command errorHandlerCommand = null;

    /**
     * List of other objects that want to receive command-related
     * notifications.
     */
    private Set listeners = Sets.newHashSet();

    private long commandCount = 0; // count executed commands

    public CommandInvoker(final String name, final Command errorHandlerCommand)
    {
        // For example, the name "Editor" gives the threads "CmdRunnerDispatchThreadForEditor" and
        // "CmdRunnerCommandThreadForEditor".
        final String threadName = name != null ? name : "UnknownModule";
        this.errorHandlerCommand = errorHandlerCommand;
        dispatchQueue = new DispatchQueue("CmdRunnerDispatchThreadFor" + threadName);
        commandQueue = new DispatchQueue("CmdRunnerCommandThreadFor" + threadName);

        // the command thread starts at the lowest thread priority
        setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * Sets the thread priority for the thread that pulls commands out of the queue
     * and executes them.  Use {@link Thread#MAX_PRIORITY}, {@link Thread#MIN_PRIORITY},
     * {@link Thread#NORM_PRIORITY}.
     * @param priority the new thread priority
     */
    public void setPriority(final int priority)
    {
        // This affects only the command thread. The dispatch thread keeps whatever priority
        // DispatchQueue gives it.
        commandQueue.setPriority(priority);
    }

    /**
     * Get the UndoHistory managed by this CommandInvoker.
     * @return Never returns null.
     */
    public UndoHistory getUndoHistory()
    {
        assert undoHistory != null;
        return undoHistory;
    }

    public boolean isOnCommandThread()
    {
        return commandQueue.isCurrentThread(Thread.currentThread());
    }

    private boolean isOnDispatchThread()
    {
        return dispatchQueue.isCurrentThread(Thread.currentThread());
    }

    public Command getErrorCommand()
    {
        return errorHandlerCommand;
    }

    /**
     * Enqueues the command to the dispatch thread for invocation.
     * <p>
     * The command will be executed on the graphics thread or background
     * thread based on {@link Command#isBlockingAllowed()}.
     * <p>
     * If the background threads can't keep up with demand, requests
     * will get queued and accumulate!
     * <p>
     * @param command can be null, but then nothing happens;
     * also Threads are not allowed
     */
    public void execute(final Command command)
    {
        assert !(command instanceof Thread);
        // Returns at once. Exceptions thrown on the dispatch thread reach exceptionHandler, which
        // only logs them.
        enqueue(command, ExecutionType.NEW);
    }

    /**
     * If you need the command to be executed immediately, use this method!
     * @param command can be null, but then nothing happens;
     * also Threads are not allowed
     */
    public void executeAndWait(final Command command)
    {
        assert !(command instanceof Thread);
        // A command that may not block runs on the command thread, so waiting for it here would
        // stall the graphics thread. This is rejected before anything is dispatched.
        if (command != null && FxThreads.isFxThread() && !command.isBlockingAllowed())
        {
            throw new IllegalStateException("Command can't block graphics thread");
        }
        dispatch(command, ExecutionType.NEW);
    }

    public void undo()
    {
        // peekUndo leaves the history unchanged. It moves only in recordAndNotify, once the undo
        // has completed without failing.
        final Command command = getUndoHistory().peekUndo();
        if (command != null)
        {
            dispatch(command, ExecutionType.UNDO);
        }
    }

    public void redo()
    {
        final Command command = getUndoHistory().peekRedo();
        if (command != null)
        {
            dispatch(command, ExecutionType.REDO);
        }
    }

    public void stop()
    {
        dispatchQueue.stop();
        commandQueue.stop();
    }

    public void addListener(final CommandListener listener)
    {
        synchronized (listeners)
        {
            if (listener != null)
            {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(final CommandListener listener)
    {
        synchronized (listeners)
        {
            if (listener != null)
            {
                listeners.remove(listener);
            }
        }
    }

    private void notifyListeners(final Command command)
    {
        if (command == null)
        {
            throw new IllegalArgumentException();
        }

        // Counts only non-silent commands that completed, and it counts them even when listener
        // notification is skipped.
        ++commandCount;

        // notify listeners on the graphics thread,
        // but ONLY if we are not in the process of interrupting the thread!
        if (!Thread.currentThread().isInterrupted())
        {
            // Listeners run on the graphics thread while this thread waits. The lock is held
            // during the callbacks, so add/removeListener from another thread block until all
            // listeners have run.
            FxThreads.runAndWaitSafely(() ->
            {
                synchronized (listeners)
                {
                    for (Iterator i = listeners.iterator(); i.hasNext();)
                    {
                        final CommandListener listener = (CommandListener)(i.next());
                        listener.commandWasRun(command);
                    }
                }
            });
        }
    }

    /**
     * Enqueue the command for processing on the dispatch thread,
     * which hands it on to the graphics thread or the command thread
     * without the caller waiting for it.
     */
    private void enqueue(final Command command, final ExecutionType type)
    {
        // Once either queue is stopped, every later request is dropped with only a warning.
        if (dispatchQueue.isStopped() || commandQueue.isStopped())
        {
            Log.logObject("WARNING: skipped command - commandinvoker is stopped");
        }
        else if (command != null)
        {
            final CommandTask task = new CommandTask(command, type);
            // A null command is silently ignored. Nothing is queued, and nothing is logged.
            dispatchQueue.postWithHandler(task, exceptionHandler);
        }
    }

    /**
     * Invoke the command on the appropriate thread and wait for it,
     * either directly on the current thread or via the dispatch thread.
     */
    private void dispatch(final Command command, final ExecutionType type)
    {
        if (dispatchQueue.isStopped() || commandQueue.isStopped())
        {
            Log.logObject("WARNING: skipped command - commandinvoker is stopped");
        }
        else if (command != null)
        {
            final boolean cmdCanBlock      = command.isBlockingAllowed();
            final boolean cmdCannotBlock   = !command.isBlockingAllowed();
            final boolean currThreadIsCmd  = isOnCommandThread();
            final boolean currThreadIsFx   = FxThreads.isFxThread();
            // Only CommandTasks are ever posted to the dispatch queue (by enqueue and dispatch),
            // so this cast holds. Null is handled below as the dispatch thread not being busy.
            final CommandTask currCmdTask  = (CommandTask)(dispatchQueue.getCurrentRunnable());

            // the command belongs on the thread we are already on
            final boolean runsOnCurrentThread = (cmdCanBlock && currThreadIsFx) ||
                                                (cmdCannotBlock && currThreadIsCmd);

            // the dispatch thread is busy with a command that belongs on the thread we are on
            final boolean currTaskOnCurrentThread;
            // The dispatch thread runs only CommandTasks, and each one waits on the graphics or
            // command thread. If that thread is the current one, handing this command to the
            // dispatch queue and waiting would leave both threads waiting on each other.
            if (currCmdTask == null)
            {
                currTaskOnCurrentThread = false;
            }
            else
            {
                final boolean currCmdCanBlock = currCmdTask.command.isBlockingAllowed();
                currTaskOnCurrentThread = (!currCmdCanBlock && currThreadIsCmd) ||
                                          (currCmdCanBlock && currThreadIsFx);
            }

            /**
             * ---------
             * Section I
             * ---------
             * Run the command right away from the current thread
             * instead of waiting on the dispatch thread.
             */
            if (runsOnCurrentThread || currTaskOnCurrentThread)
            {
                assert currThreadIsFx || currThreadIsCmd;

                // The thread is chosen by the command's own policy: blocking-allowed commands run
                // on the graphics thread, all others on the command thread. If that is not the
                // current thread, the run method below waits for it.
                if (cmdCanBlock)
                {
                    runOnGraphicsThread(command, type);
                }
                else
                {
                    runOnCommandThread(command, type);
                }
            }

            /**
             * ---------
             * Section II
             * ---------
             * Otherwise hand the command to the dispatch thread
             * and wait until it has been run.
             */
            else
            {
                final CommandTask task = new CommandTask(command, type);
                try
                {
                    dispatchQueue.invokeAndWait(task);
                }
                catch (Throwable ex)
                {
                    Log.logWithThrowable("ERROR: unexpected exception in invoker thread", ex);
                }
            }
        }
    }

    /**
     * Do not call this directly. Runs the command on the command thread,
     * waiting for it when called from another thread.
     */
    private void runOnCommandThread(final Command command, final ExecutionType type)
    {
        if (command == null)
        {
            return;
        }

        boolean hasErrored = false;

        assert isOnCommandThread() || isOnDispatchThread() || FxThreads.isFxThread();
        try
        {
            if (isOnCommandThread())
            {
                command.run();
            }
            else
            {
                commandQueue.invokeAndWait(command);
            }
            // This is reached only if run() returned normally, so a failed or interrupted command
            // is never recorded in the undo history and never reported to listeners.
            recordAndNotify(command, type); // on whichever thread we are on
        }
        catch (InterruptedException ex)
        {
            // An interrupted dispatch or command thread is treated as shutdown: its queue is
            // stopped and no error is raised, so the undo history is kept and no error handler
            // runs.
            if (isOnDispatchThread())
            {
                dispatchQueue.stop();
            }
            else if (isOnCommandThread())
            {
                commandQueue.stop();
            }
            else
            {
                Log.logWithThrowable("ERROR: interrupted thread during invokeAndWait!", ex);
                hasErrored = true;
            }
        }

        // catch anything that may have been thrown during
        // Command.run() (including InvocationTargetExceptions
        // that may have been thrown during
        // invokeAndWait().
        catch (Throwable ex)
        {
            if (ex instanceof InvocationTargetException)
            {
                // Unwrap the exception so the error handler and the log see the command's own
                // failure rather than the wrapper from the cross-thread call.
                ex = ((InvocationTargetException)ex).getCause();
            }

            // Only a StandardErrorHandler receives the throwable and thread name. Any other
            // handler is still enqueued, but without details, and the error is logged only when
            // there is no handler.
            if (errorHandlerCommand instanceof StandardErrorHandler)
            {
                final StandardErrorHandler errorCommand = (StandardErrorHandler)errorHandlerCommand;
                errorCommand.setThrowable(ex);
                errorCommand.setThreadName(commandQueue.getThreadName());
            }

            if (errorHandlerCommand == null)
            {
                Log.logWithThrowable("Uncaught Throwable on CommandInvoker Dispatch Thread ("
                                   + commandQueue.getThreadName()
                                   + "):",
                                   ex);
            }
            hasErrored = true;
        }
        finally
        {
            if (hasErrored)
            {
                // Any failure clears the undo history after taking a snapshot, so later undo or
                // redo cannot step across the failed command.
                undoHistory.snapshotAndClear();

                // Enqueue the error handler command on the dispatch thread so it has a chance
                // to present any error messages it has to the user.
                if (errorHandlerCommand != null)
                {
                    // The handler is enqueued rather than run inline, so this thread does not wait
                    // on it. It is skipped with a warning if the invoker has been stopped.
                    execute(errorHandlerCommand);
                }
            }
        }
    }

    /**
     * Do not call this directly. Runs the command on the graphics thread,
     * waiting for it when called from another thread.
     */
    private void runOnGraphicsThread(final Command command, final ExecutionType type)
    {
        if (command == null)
        {
            return;
        }

        boolean hasErrored = false;

        assert isOnCommandThread() || isOnDispatchThread() || FxThreads.isFxThread();
        try
        {
            if (FxThreads.isFxThread())
            {
                command.run();
            }
            else if (!FxThreads.runAndWaitSafely(command))
            {
                if (isOnDispatchThread())
                {
                    dispatchQueue.stop();
                }
                else if (isOnCommandThread())
                {
                    commandQueue.stop();
                }
                else
                {
                    Log.logObject("ERROR: interrupted during invokeAndWait!");
                    hasErrored = true;
                }
            }
            recordAndNotify(command, type);
        }

        // catch anything that may have been thrown during
        // Command.run() (including InvocationTargetExceptions
        // that may have been thrown during
        // runAndWaitSafely().
        catch (Throwable ex)
        {
            if (ex instanceof InvocationTargetException)
            {
                ex = ((InvocationTargetException)ex).getCause();
            }

            if (errorHandlerCommand instanceof StandardErrorHandler)
            {
                final StandardErrorHandler errorCommand = (StandardErrorHandler)errorHandlerCommand;
                errorCommand.setThrowable(ex);
                // Unlike the command thread, the graphics thread is reported under a fixed label.
                errorCommand.setThreadName("Graphics Thread (via CommandInvoker)");
            }

            if (errorHandlerCommand == null)
            {
                Log.logWithThrowable("Uncaught Throwable on the Graphics Thread", ex);
            }
            hasErrored = true;
        }
        finally
        {
            if (hasErrored)
            {
                undoHistory.snapshotAndClear();

                // Enqueue the error handler command on the dispatch thread so it has a chance
                // to present any error messages it has to the user.
                if (errorHandlerCommand != null)
                {
                    execute(errorHandlerCommand);
                }
            }
        }
    }

    private void recordAndNotify(final Command command, final ExecutionType type)
    {
        // Silent commands are neither recorded nor reported to listeners. A command that is not
        // tracked is still reported unless it is silent.
        boolean update = (command.isTrackInUndoHistory() && !command.isSilent());

        // log if a mistake was made with invertible command pairs:
        // undo and redo commands must be tracked in the undo history,
        // so only the NEW case can be false.
        if (!update && type != ExecutionType.NEW)
        {
            Log.logObject(
                  "**************************************************************\n" +
                        "WARNING: Inversible undo/redo command contract broken.\n" +
                        "WARNING: Undo/Redo commands must a) complete without being\n" +
                        "WARNING: cancelled and b) be tracked in undo history!\n" +
                        "**************************************************************\n");

            // record the undo/redo step anyway
            update = true;
        }

        if (update)
        {
            switch (type)
            {
                case NEW:
                    undoHistory.record(command);
                    break;
                case REDO:
                    undoHistory.redo();
                    break;
                case UNDO:
                    undoHistory.undo();
                    break;
                default:
                    // All three ExecutionType values are handled above, so this branch is
                    // unreachable.
                    assert false : "somehow we got here, which shouldn't be possible";
                    break;
            }
        }
        if (!command.isSilent())
        {
            notifyListeners(command);
        }
    }

    private enum ExecutionType
    {
        UNDO, REDO, NEW;
    };

    private final class CommandTask implements Runnable
    {
        private final Command command;

        private final ExecutionType type;

        public CommandTask(final Command command, final ExecutionType type)
        {
            this.command = command;
            this.type    = type;
        }

        /**
         * Run the command on the thread dictated
         * by its blocking policy.
         */
        @Override
        public void run()
        {
            // The thread is decided on the dispatch thread at run time, from the command's
            // blocking policy.
            if (command != null)
            {
                if (command.isBlockingAllowed())
                {
                    runOnGraphicsThread(command, type);
                }
                else
                {
                    runOnCommandThread(command, type);
                }
            }
        }
    }
}
