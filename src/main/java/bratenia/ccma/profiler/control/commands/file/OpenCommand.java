package bratenia.ccma.profiler.control.commands.file;

import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.application.actions.options.OpenFileOptions;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.session.CnxLoadTask;
import bratenia.utils.command.Command;

import javafx.stage.FileChooser.ExtensionFilter;

/**
 * Opens a CNX document in a window whose document is a {@link ProjectState}: the file that the options name, the
 * document they carry, or a file the user chooses. The window does not count as loaded while the document loads.
 */
public final class OpenCommand extends CnxLoadTask
{
    private final DialogOwner window;
    private boolean importing = false;

    /**
     * @param window the window, whose {@link DialogOwner#getLicenseState()} is a {@link ProjectState}
     * @return the command that imports a spectrometer's file (JEOL or Mnova) that the user chooses
     */
    public static OpenCommand toImport(DialogOwner window)
    {
        final OpenCommand command = new OpenCommand(window, new OpenFileOptions());
        command.importing = true;
        return command;
    }

    /**
     * @param window the window, whose {@link DialogOwner#getLicenseState()} is a {@link ProjectState}
     * @param options what to open
     */
    public OpenCommand(DialogOwner window, CnxOptions options)
    {
        super(window, options);
        this.window = window;
    }

    @Override
    public void run()
    {
        final ProjectState state = getState();
        state.setLoading(true);
        try
        {
            super.run();
        }
        finally
        {
            state.setLoading(false);
        }
    }

    @Override
    protected boolean acceptCnx(CnxContents contents)
    {
        getState().setContents(contents);
        return true;
    }

    @Override
    protected FileChooser2 createFileChooser()
    {
        final FileChooser2 chooser = new FileChooser2(window.getStage());
        final ExtensionFilter filter = importing ? FileChooser2.createFilter(
            ProfilerMessages.processorImportFileFilterText$, ".jdf", ".mnova") : FileChooser2.CNX_FILTER;
        chooser.setTitle(importing ? ProfilerMessages.processorImportFileChooserTitle$
            : ProfilerMessages.openSpectrumFileChooserTitle$);
        chooser.getExtensionFilters().add(filter);
        chooser.getExtensionFilters().add(FileChooser2.ALL_FILES);
        chooser.setSelectedFilter(filter);
        final ProjectState state = getState();
        if (state.getDocumentFile() != null && state.getDocumentFile().getPath().getParent() != null)
        {
            chooser.setInitialPath(state.getDocumentFile().getPath().getParent());
        }
        return chooser;
    }

    @Override
    protected Command createDialogCommand()
    {
        return new CloseCommand(window, false);
    }

    @Override
    protected String getDelayDialogText()
    {
        return ProfilerMessages.openSpectrumLoadingDelayDialogText$;
    }

    @Override
    protected Command createSaveCommand()
    {
        return SaveCommand.of(window, false);
    }

    private ProjectState getState()
    {
        return (ProjectState) window.getLicenseState();
    }
}
