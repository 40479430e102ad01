package bratenia.ccma.d.dialog.compset;

import bratenia.ccma.libman.AppContext;
import bratenia.ccma.libman.Messages;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.utils.fxthread.FxThreads;

import java.nio.file.Path;
import java.util.Set;

/**
 * Coordinates the steps in a wizard for adding compounds to a compound set: choosing files, two
 * reference compound steps, confirmation and finish.
 */
public final class AddCompsWizard extends Wizard
    {
    public AddCompsWizard(final AppContext context, final Set runtimeExcluded, final Set refPrints, final Path... paths)
        {
        super(new CompSetModel(refPrints, paths), Messages.addCompsWizardTitle$, false, context.getOwnerWindow());

        FxThreads.runAndWaitSafely(() ->
            {
            addStep(new ChooseFilesStep(context, this));
            addStep(new ReferenceStep(runtimeExcluded, false, this));
            addStep(new ReferenceStep(runtimeExcluded, true, this));
            addStep(new ConfirmStep(this));
            addStep(new FinishStep(this));
            });
        }
    }
