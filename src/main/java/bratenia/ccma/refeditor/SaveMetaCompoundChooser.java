package bratenia.ccma.refeditor;

import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.app.ui.base.SaveChooserBase;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.metacompound.MetaCompoundAdapter;
import bratenia.utils.fxthread.FxThreads;

import java.nio.file.Path;

/**
 * Saves the edited metadata to its file, or to one the user chooses (Save As, or a compound that has none yet).
 */
public final class SaveMetaCompoundChooser extends SaveChooserBase
{
    private final RefEditorHost host;

    /**
     * @param host the Reference Editor.
     * @param promptBeforeSaving true to let the user choose the file even if the metadata has one.
     */
    public SaveMetaCompoundChooser(RefEditorHost host, boolean promptBeforeSaving)
    {
        super(host, promptBeforeSaving);
        this.host = host;
    }

    @Override
    protected FileChooser2 createFileChooser(Path defaultPath)
    {
        FileChooser2 chooser = new FileChooser2(host.getStage());
        chooser.setInitialPath(defaultPath);
        chooser.setTitle(Messages.saveFileChooserTitle$);
        chooser.getExtensionFilters().add(RefEditorHost.METACOMPOUND_FILTER);
        chooser.setSelectedFilter(RefEditorHost.METACOMPOUND_FILTER);
        return chooser;
    }

    /** @throws IllegalStateException if a field of the metadata is not accepted. */
    @Override
    protected boolean saveFile(Path path)
    {
        FxThreads.assertThread(false);
        Context context = host.getLicenseState().snapshot();
        if (context == null)
        {
            throw new IllegalStateException("ERROR: cannot save metadata with fields that are not accepted!");
        }
        return new MetaCompoundAdapter().writeFile(context, path);
    }

    @Override
    protected String getDelayDialogText()
    {
        return Messages.saveDelayText$;
    }

    @Override
    protected LicenseFeature getFeature()
    {
        return null;
    }
}
