package bratenia.ccma.refeditor;

import bratenia.ccma.app.ui.base.OpenChooserBase;
import bratenia.ccma.application.options.MetacompoundOptions;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.metacompound.MetaCompoundAdapter;
import bratenia.ccma.refeditor.state.MetaCompoundState;
import bratenia.utils.command.Command;

import java.nio.file.Path;

/**
 * Opens a reference compound's metadata file in the Reference Editor, or starts a new compound when the options
 * ask for one. A file that is not metadata is refused with a message.
 */
public final class OpenMetaCompoundChooser extends OpenChooserBase
{
    private final RefEditorHost host;
    private final MetacompoundOptions options;

    /**
     * @param host the Reference Editor.
     * @param options the file to open, a new compound, or neither to let the user choose a file.
     */
    public OpenMetaCompoundChooser(RefEditorHost host, MetacompoundOptions options)
    {
        super(host, options);
        this.host = host;
        this.options = options;
    }

    @Override
    protected FileChooser2 createFileChooser()
    {
        FileChooser2 chooser = new FileChooser2(host.getStage());
        chooser.setTitle(Messages.openFileChooserTitle$);
        chooser.getExtensionFilters().addAll(RefEditorHost.METACOMPOUND_FILTER, FileChooser2.ALL_FILES);
        return chooser;
    }

    @Override
    protected Command createDialogCommand()
    {
        return new MetaCompoundDialog(host, false);
    }

    @Override
    protected String getDelayDialogText()
    {
        return options.isNewMetacompound() ? null : Messages.openDelayText$;
    }

    @Override
    protected Command createSaveCommand()
    {
        return new SaveMetaCompoundChooser(host, false);
    }

    @Override
    protected Path getDefaultPath()
    {
        return options.isNewMetacompound() ? UNOPENED_PATH : super.getDefaultPath();
    }

    @Override
    protected boolean openFile(Path path)
    {
        MetaCompoundState state = host.getLicenseState();
        if (options.isNewMetacompound())
        {
            state.reset();
            return true;
        }
        Context context = (Context) new MetaCompoundAdapter().readFile(path);
        if (context != null)
        {
            state.copyFrom(context);
        }
        return context != null;
    }

    @Override
    protected void onPathChosen(Path path)
    {
        if (options.isNewMetacompound())
        {
            MetaCompoundState state = host.getLicenseState();
            state.setDocumentFile(RefEditorHost.untitled());
            state.setModified(false);
            state.setSaveNeeded(false);
        }
        else
        {
            super.onPathChosen(path);
        }
    }
}
