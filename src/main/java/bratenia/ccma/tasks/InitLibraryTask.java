/*
 * Prepares the library during startup: if the change manager reports a non-OK status, a repair
 * task is queued and the manager is reset, re-initialised and reloaded, after which a
 * reference-component update is queued. Any failure is reported and the startup runner is queued
 * instead.
 */
package bratenia.ccma.tasks;

import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.application.actions.tasks.StartupRunner;
import bratenia.ccma.dialogs.StandardErrorHandler;
import bratenia.ccma.model.ChangeManager;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

public class InitLibraryTask extends BaseCommand
{
    public InitLibraryTask()
    {
        super(false, false);
    }

    @Override
    public final void run()
    {
        super.run();
        try
        {
            initLibrary();
        }
        catch (Throwable t)
        {
            // Catching Throwable also covers errors raised while posting tasks.
            StandardErrorHandler.handleUncaught(t, Thread.currentThread());
            // Carry on as usual anyway if things break.
            LauncherService.postTask(new StartupRunner(), true);
        }
    }

    private void initLibrary()
    {
        FxThreads.assertThread(false);
        // An OK status skips repair and reload entirely.
        if (ChangeManager.getInstance().getStatus() != ChangeManager.Status.OK)
        {
            LauncherService.postTask(new RepairLibDirTask(), true);
            ChangeManager.getInstance().reset();
            ChangeManager.init();
            ChangeManager.load();
        }
        // Queued after every pass that raises nothing, whether or not repair ran.
        LauncherService.postTask(new UpdateRefCompsTask(null, false), true);
    }
}
