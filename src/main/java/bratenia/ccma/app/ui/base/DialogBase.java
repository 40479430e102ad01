package bratenia.ccma.app.ui.base;

import bratenia.ccma.core.io.document.file.DocumentFile;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Asks whether to save the unsaved changes of a document before it is replaced, and saves it if the user says so.
 * Started from the menu, it then resets the document to a new one. A dialog the user cancels, or whose save was
 * cancelled, ends silent: nothing is replaced. Runs on the command thread.
 */
public abstract class DialogBase extends BaseCommand
{
    private final DialogOwner owner;
    private final boolean isFromMenu;

    /**
     * @param owner the module whose document may be replaced.
     * @param isFromMenu true to reset the document once its changes are saved or discarded; false to only ask, for
     *     a caller that replaces the document itself.
     */
    protected DialogBase(DialogOwner owner, boolean isFromMenu)
    {
        super(false, false);
        Preconditions.checkNotNull(owner);
        this.owner = owner;
        this.isFromMenu = isFromMenu;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(false);
        execute();
    }

    /** Asks about unsaved changes, saves them if asked, then resets the document if started from the menu. */
    protected void execute()
    {
        final LicenseStateBase state = getOwner().getLicenseState();
        if (state.isModified() || state.isSaveNeeded())
        {
            final String answer = askToSave(state.getDocumentFile());
            if (BaseStrings.documentSaveButtonText$.equals(answer))
            {
                final Command save = createSaveCommand();
                save.run();
                setSilent(save.isSilent());
            }
            else if (!BaseStrings.documentDiscardButtonText$.equals(answer))
            {
                setSilent(true);
            }
        }
        if (isFromMenu && !isSilent())
        {
            resetLicense();
            getOwner().getInvoker().getUndoHistory().snapshotAndClear();
        }
    }

    private String askToSave(DocumentFile file)
    {
        final String name = file == null ? "" : FileUtils.fileName(file.getPath()).toString();
        final String text = BaseStrings.printf(BaseStrings.documentSavePromptText$, name);
        String answer;
        do
        {
            answer = isClosable()
                ? Dialogs.askChoice(getOwner().getStage(), text, BaseStrings.documentSavePromptTitle$,
                    Dialogs.QUESTION_ICON, false, BaseStrings.documentSaveButtonText$,
                    BaseStrings.documentDiscardButtonText$, Dialogs.CANCEL_OPTION)
                : Dialogs.askChoice(getOwner().getStage(), text, BaseStrings.documentSavePromptTitle$,
                    Dialogs.QUESTION_ICON, false, BaseStrings.documentSaveButtonText$,
                    BaseStrings.documentDiscardButtonText$);
        }
        while (answer == null && !isClosable());
        return answer;
    }

    /** Replaces the document with a new one. */
    protected abstract void resetLicense();

    /** @return true if the user may cancel the dialog, so that the document stays as it is. */
    protected abstract boolean isClosable();

    /** @return a new command that saves the document. */
    protected abstract Command createSaveCommand();

    /** @return the module whose document may be replaced. */
    protected DialogOwner getOwner()
    {
        return owner;
    }
}
