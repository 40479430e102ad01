package bratenia.ccma.profiler.control.commands;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.profiler.control.commands.file.CloseCommand;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Closes a CNX window, once the user chose to save or discard the unsaved changes of its document. Closing the
 * window ends the module, which the launcher is told of.
 */
public final class ExitCommand extends BaseCommand
{
    private final CommandHost window;

    /** @param window the window, a module that is the owner of its document's dialogs */
    public ExitCommand(CommandHost window)
    {
        super(false, false);
        Preconditions.checkArgument(window instanceof DialogOwner);
        this.window = window;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(false);
        final Command ask = new CloseCommand((DialogOwner) window, false);
        ask.run();
        setSilent(true);
        if (!ask.isSilent())
        {
            FxThreads.runLater(() -> window.getStage().close());
        }
    }
}
