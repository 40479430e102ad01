package bratenia.ccma.tasks;

import bratenia.ccma.dialogs.ErrorDialogs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.command.BaseCommand;

public class LibraryDbErrorTask extends BaseCommand
{
    private final Object source;

    /**
     * Constructor for reporting an unknown library database error.
     *
     * @param actionHost The host whose modality it makes sense to use for drawing dialogs.
     */
    public LibraryDbErrorTask(CommandHost actionHost)
    {
        this((Object)actionHost);
    }

    /**
     * Constructor for reporting an unknown library database error without an owner.
     */
    public LibraryDbErrorTask()
    {
        this((Object)null);
    }

    /**
     * Shared constructor for reporting an unknown library database error.
     *
     * @param source The owner whose modality it makes sense to use for drawing dialogs, or null.
     */
    private LibraryDbErrorTask(Object source)
    {
        super(false, false);
        this.source = source;
    }

    @Override
    public void run()
    {
        super.run();
        if (source instanceof AppWindows)
        {
            ErrorDialogs.showError((AppWindows)source, UiStrings.commonErrUnknownLibraryDbErrText$,
                UiStrings.commonErrUnknownLibraryDbErrTitle$, true);
        }
        else if (source instanceof CommandHost)
        {
            ErrorDialogs.showError((CommandHost)source, UiStrings.commonErrUnknownLibraryDbErrText$,
                UiStrings.commonErrUnknownLibraryDbErrTitle$, true);
        }
        else
        {
            ErrorDialogs.showError(UiStrings.commonErrUnknownLibraryDbErrText$, UiStrings.commonErrUnknownLibraryDbErrTitle$,
                true);
        }
    }
}
