package bratenia.ccma.libman;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.application.options.ImportedFilesOptions;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;

import java.nio.file.Path;

import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;

/**
 * The Library Manager module's host. One runs at a time: a second launch hands its files to this one.
 */
public class AppContext extends HelpHost
{
    private final HelpActions helpActions = new HelpActions(this);
    private final ListView<Path> openedFiles = new ListView<>();

    /** Must be called on the FX thread. */
    public AppContext()
    {
        super(FeatureFlags.LIBMAN);
        setContent(new BorderPane(openedFiles));
    }

    @Override
    public void setContext(DocumentOptions context)
    {
        super.setContext(context);
        Path[] files = context == null ? null : ((ImportedFilesOptions) context).getImportedFiles();
        if (files != null)
        {
            openFiles(files);
        }
    }

    /**
     * Must be called on the FX thread.
     *
     * @param files the pack files to open.
     */
    public void openFiles(Path[] files)
    {
        openedFiles.getItems().addAll(files);
    }

    /** @return true: only one Library Manager window runs. */
    @Override
    public boolean isBusy()
    {
        return true;
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }
}
