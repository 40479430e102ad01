/*
 * Opens a processor instance with the project's CNX contents, document file and save-needed flag,
 * then runs two cache tasks through the host's invoker. When activation reports different save
 * rights for profiler and processor, it shows the unlicensed-feature dialog and marks itself
 * silent, which skips all sending. It also stops and logs an error when the project has no
 * CnxDetails or when LauncherService refuses another processor.
 */
package bratenia.ccma.h.b.commands;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.application.actions.tasks.ProcessorAction;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.dialogs.UnlicensedFeatureDialogs;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxDetails;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.control.commands.cache.CacheTask;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.CommandInvoker;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

/** Command that passes the current state to a new processor instance. */
public final class SendToProcessorCommand extends BaseCommand
{
    private final AppController host;

    public SendToProcessorCommand(final AppController host)
    {
        super(false, false);
        Preconditions.checkNotNull(host);
        this.host = host;
    }

    @Override
    public void run() {
        super.run();

        final ProjectState projectState = host.getProjectState();
        final CommandInvoker invoker = host.getInvoker();
        final CnxDetails details = projectState.getCnxDetails();

        // Show the unlicensed feature dialog when profiler and processor differ in saving.
        final Activation activation = Activation.getInstance();

        // For example, if the profiler can save and the processor cannot, true != false holds, so
        // the dialog shows and the command goes silent. Equal rights on both sides pass through.
        if (activation.canSaveProfiler() != activation.canSaveProcessor())
        {
            UnlicensedFeatureDialogs.showUnlicensedFeature(host.getWindow());
            setSilent(true);
        }

        if (!isSilent())
        {
            if (details == null)
            {
                Log.logObject("ERROR: can't send to processor with no persistent state");
                return;
            }

            if (!LauncherService.getInstance().canLaunch(FeatureFlags.PROCESSOR))
            {
                Log.logObject("ERROR: max number of processors already open");
                return;
            }

            final CnxContents target = new CnxContents(
                projectState.getCnxDetails(),
                projectState.getSpectrum(),
                projectState.getMetaProfile());
            // ImmutableMap.of rejects null values, so a null document file or model throws here
            // before any action is enqueued.
            final CnxOptions options = new CnxOptions(ImmutableMap.of(
                "cnxmodel", target,
                "document.file", projectState.getDocumentFile(),
                "save.needed", Boolean.valueOf(projectState.isSaveNeeded())));
            final ProcessorAction action = new ProcessorAction(options);
            action.enqueue();

            // Both waits run in order after the action is enqueued: first a CacheTask flagged
            // false, then the factory's command, which builds one flagged true.
            invoker.executeAndWait(new CacheTask(host, false));
            invoker.executeAndWait(new CacheTaskFactory(host));
        }
    }
}
