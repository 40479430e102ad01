package bratenia.ccma.core.ui.dialogs.wizard;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.dialogs.UnlicensedFeatureDialogs;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardOutcome;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

/**
 * A task that a wizard sets up: unless the licence refuses it, the wizard is shown and, once finished, the task is
 * performed with a delay dialog. Cancelled, refused or failed, it ends silent. Runs on the command thread.
 */
public abstract class WizardTask extends BaseCommand
{
    private final CommandHost host;
    private volatile boolean cancelled = false;

    /** @param host the module the task runs in */
    protected WizardTask(CommandHost host)
    {
        super(false, false);
        this.host = host;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(false);
        if (!isEnabled())
        {
            UnlicensedFeatureDialogs.showUnlicensedFeature(getHost().getWindow());
            setSilent(true);
            return;
        }
        final WizardOutcome outcome = createWizard().showAndGetResult();
        if (outcome == null)
        {
            setCancelled(true);
        }
        else
        {
            final DelayDialog dialog = createDelayDialog();
            try
            {
                performTask(outcome, dialog);
            }
            finally
            {
                dialog.close();
            }
        }
        setSilent(true);
    }

    /** @return true if the licence allows the task */
    protected abstract boolean isEnabled();

    /** @return the wizard that sets up the task */
    protected abstract Wizard createWizard();

    /** @return the delay dialog shown while the task is performed */
    protected abstract DelayDialog createDelayDialog();

    /**
     * Performs the task. Called on the command thread.
     *
     * @param outcome what the wizard set up
     * @param dialog shows the progress; its cancel button stops the task
     */
    protected abstract void performTask(WizardOutcome outcome, DelayDialog dialog);

    /** @return the module the task runs in */
    protected CommandHost getHost()
    {
        return host;
    }

    /** @return true once the user cancelled the task */
    protected boolean isCancelled()
    {
        return cancelled;
    }

    /** @param cancelled true once the user cancelled the task */
    protected void setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
    }
}
