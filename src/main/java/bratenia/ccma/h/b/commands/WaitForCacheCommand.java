/*
 * Polls the project's ConcentrationModel every 300 ms off the FX thread until it has no pending
 * work, then executes the wrapped command through the host. A delay dialog is created on the first
 * pending poll only. It is closed before the command runs and again in a finally block.
 */
package bratenia.ccma.h.b.commands;

import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.control.ConcentrationModel;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxSleeper;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

/**
 * Command to wait for the ConcentrationModel to finish its caching jobs, and then
 * run the given command.
 */
public final class WaitForCacheCommand extends BaseCommand
{
    private final AppController host;
    private final Command command;

    public WaitForCacheCommand(final AppController host, final Command command)
    {
        super(false, false);
        Preconditions.checkNotNull(host);
        Preconditions.checkNotNull(command);
        this.host = host;
        this.command = command;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(false);

        final ConcentrationModel cm = host.getProjectState().getModel();
        // Starting at NO_OP lets the identity test create the dialog only once, and gives close a
        // value even when the model was never pending.
        DelayDialog dd = DelayDialog.NO_OP;

        try
        {
            while (cm.isPending())
            {
                if (dd == DelayDialog.NO_OP)
                {
                    // Show the delay dialog once while waiting.
                    dd = DelayDialog.create(ProfilerMessages.waitForCompCacheCommandDelayMsg$, host.getWindow());
                    Log.logObject("   Waiting for cache to complete before completing command...");
                }

                FxSleeper.sleepOffFxThread(300L);
            }

            dd.close();
            // The command runs only after the loop exits normally. An exception from polling or
            // sleeping skips the command but still reaches the close in the finally block.
            host.execute(command);
        }
        finally
        {
            dd.close();
        }
    }
}
