package bratenia.utils.command;

import bratenia.ccma.dialogs.StandardErrorHandler;

import bratenia.utils.fxthread.NamedThread;
import bratenia.utils.log.Log;

import com.google.common.collect.Lists;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DispatchQueue is what it sounds like, a queue of tasks to dispatch.
 * Once started up, the dispatch queue runs on its own named background
 * thread, which runs the tasks posted by other threads in order; other
 * threads may also invoke a task and wait for it.
 * Stopping the queue will also stop the thread.
 */
public final class DispatchQueue
{
    private final List tasks = Lists.newLinkedList();

    private final Map results = Collections.synchronizedMap(new HashMap());

    private final Set finished = Collections.synchronizedSet(new HashSet());

    private DispatchThread thread;

    private Runnable currentRunnable = null;

    public DispatchQueue(final String name)
    {
        thread = new DispatchThread(name);
        thread.start();
    }

    public void postWithHandler(final Runnable runnable, final Thread.UncaughtExceptionHandler handler)
    {
        if (handler == null)
        {
            throw new IllegalArgumentException();
        }
        enqueue(new HandlerRunnable(runnable, handler));
    }

    public void invokeAndWait(final Runnable runnable) throws InterruptedException, InvocationTargetException
    {
        assert results.containsKey(runnable) == false;
        results.put(runnable, null);
        synchronized (runnable)
        {
            if (!enqueue(runnable))
            {
                results.remove(runnable);
                throw new InterruptedException("dispatch queue '" + getThreadName() + "' is stopped");
            }
            // guard against spurious wakeups
            while (!finished.remove(runnable))
            {
                runnable.wait();
            }
        }

        // Throw any errors occurred in the wrapped thread here on the calling thread
        // by using an InvocationTargetException that wraps the error.
        final Throwable returnedError = (Throwable)(results.remove(runnable));
        if (returnedError != null)
        {
            throw new InvocationTargetException(returnedError,
                "(" + results.size() + ") Exception thrown during 'invokeAndWait' on dispatch thread '"
                                       + getThreadName()
                                       + "'");
        }

        assert results.containsKey(runnable) == false;
    }

    private boolean enqueue(final Runnable runnable)
    {
        synchronized (tasks)
        {
            final DispatchThread current = thread;
            if (runnable != null && current != null && !current.stopRequested)
            {
                tasks.add(runnable);
                tasks.notify();
                return true;
            }
            return false;
        }
    }

    private Runnable dequeue()
    {
        synchronized (tasks)
        {
            Runnable runnable = null;
            if (tasks.size() > 0)
            {
                runnable = (Runnable)(tasks.remove(0)); // remove the first element
                assert runnable != null;
            }
            return runnable;
        }
    }

    public void stop()
    {
        if (thread != null)
        {
            thread.requestStop();
        }
    }

    public boolean isStopped()
    {
        return (thread == null);
    }

    public boolean isCurrentThread(final Thread candidate)
    {
        if (thread == null)
        {
            return false;
        }
        else
        {
            return candidate.equals(thread);
        }
    }

    public void setPriority(final int priority)
    {
        if (thread != null)
        {
            thread.setPriority(priority);
        }
    }

    public Runnable getCurrentRunnable()
    {
        return currentRunnable;
    }

    public String getThreadName()
    {
        return (thread == null) ? null : thread.getName();
    }

    private class DispatchThread extends NamedThread
    {
        /**
         * If true, the thread leaves its loop; a warning is logged if there were leftover tasks.
         */
        private boolean stopRequested = false;

        public DispatchThread(final String name)
        {
            super(name);
        }

        @Override
        public void run()
        {
            try
            {
                while (!stopRequested)
                {
                    Runnable runnable = null;
                    synchronized (tasks)
                    {
                        runnable = dequeue();
                        currentRunnable = (runnable instanceof HandlerRunnable)
                                ? ((HandlerRunnable)runnable).runnable
                                : runnable;

                        if (runnable == null && !stopRequested)
                        {
                            try
                            {
                                tasks.wait();
                            }
                            catch (InterruptedException ignored)
                            {
                                interrupted();
                            }
                        }
                    }

                    if (runnable != null)
                    {
                        // run the runnable on the dispatch thread
                        try
                        {
                            runnable.run();
                        }
                        catch (Throwable e)
                        {
                            // if a throwable is caught, and there's an entry in the result map,
                            // then this dispatch is being used to invoke and wait and the
                            // error should be stored so the invoker can access it, otherwise
                            // it is only logged.
                            if (results.containsKey(runnable))
                            {
                                results.put(runnable, e);
                            }
                            else
                            {
                                Log.logWithThrowable("SERIOUS ERROR in DispatchQueue!", e);
                            }
                        }
                        finally
                        {
                            // for invokeAndWait, this ensures the waiting thread
                            // will be unblocked when the runnable finishes - the
                            // invoker should have entered this object's monitor
                            // before calling wait so there'd be no race between the
                            // wait call and the notify.
                            synchronized (runnable)
                            {
                                if (results.containsKey(runnable))
                                {
                                    finished.add(runnable);
                                }
                                runnable.notifyAll();
                            }
                        }
                    }
                }
            }
            finally
            {
                if (tasks.size() != 0)
                {
                    Log.logObject("Warning: shut down " + getThreadName()
                                + " when there were still Runnables to invoke!");
                }

                // callers still waiting in invokeAndWait get an error instead of their task run
                final List waiting = Lists.newArrayList();
                synchronized (tasks)
                {
                    for (Object task : tasks)
                    {
                        if (results.containsKey(task))
                        {
                            waiting.add(task);
                        }
                    }
                }

                // clear out everything
                tasks.clear();
                results.clear();
                currentRunnable = null;
                thread = null;

                for (Object task : waiting)
                {
                    results.put(task, new IllegalStateException("dispatch queue stopped before the task ran"));
                    synchronized (task)
                    {
                        finished.add(task);
                        task.notifyAll();
                    }
                }
            }
        }

        public void requestStop()
        {
            synchronized (tasks)
            {
                stopRequested = true;
                tasks.notify();
            }
        }
    }

    private class HandlerRunnable implements Runnable
    {
        private Thread.UncaughtExceptionHandler handler = null;

        final Runnable runnable;

        private CommandInvoker invoker = null;

        public HandlerRunnable(final Runnable runnable, final Thread.UncaughtExceptionHandler handler)
        {
            if (handler == null || runnable == null)
            {
                throw new IllegalArgumentException();
            }

            this.handler  = handler;
            this.runnable = runnable;
        }

        @Override
        public void run()
        {
            try
            {
                runnable.run();
            }
            catch (Throwable e)
            {
                if (handler != null)
                {
                    handler.uncaughtException(thread, e);
                }
                else if (invoker != null)
                {
                    // clear the undo history
                    (invoker.getUndoHistory()).snapshotAndClear();
                    final Command errorCommand = invoker.getErrorCommand();
                    if (errorCommand == null)
                    {
                        Log.logWithThrowable("Uncaught Throwable on DispatchQueue:" + thread.getName(), e);
                    }
                    else
                    {
                        if (errorCommand instanceof StandardErrorHandler)
                        {
                            final StandardErrorHandler handler = (StandardErrorHandler)errorCommand;
                            handler.setThrowable(e);
                            handler.setThreadName(thread.getName());
                        }

                        invoker.execute(errorCommand);
                    }
                }
            }
        }
    }
}
