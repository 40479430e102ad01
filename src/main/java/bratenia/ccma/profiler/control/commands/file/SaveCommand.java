package bratenia.ccma.profiler.control.commands.file;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.app.ui.base.SaveChooserBase;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.log.Log;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Saves the document of a CNX window as a CNX file, to its file or, for Save As or a document without one, to a file
 * the user chooses. The licence must allow the module to save.
 */
public final class SaveCommand extends SaveChooserBase
{
    private final LicenseFeature feature;

    /**
     * @param window the Profiler window
     * @param saveAs true to let the user choose the file
     */
    public SaveCommand(AppController window, boolean saveAs)
    {
        this(window, saveAs, LicenseFeature.PROFILER_SAVE);
    }

    /**
     * @param window the window, whose {@link DialogOwner#getLicenseState()} is a {@link ProjectState}
     * @param saveAs true to let the user choose the file
     * @param feature the licence feature that saving needs
     */
    public SaveCommand(DialogOwner window, boolean saveAs, LicenseFeature feature)
    {
        super(window, saveAs);
        this.feature = feature;
    }

    /**
     * @param window a Profiler or Processor window
     * @param saveAs true to let the user choose the file
     * @return the command that saves the window's document under the licence feature of its module
     */
    static SaveCommand of(DialogOwner window, boolean saveAs)
    {
        final boolean processor = window instanceof CommandHost
                && ((CommandHost) window).getFeatureFlags() == FeatureFlags.PROCESSOR;
        return new SaveCommand(window, saveAs, processor ? LicenseFeature.PROCESSOR_SAVE : LicenseFeature.PROFILER_SAVE);
    }

    @Override
    protected FileChooser2 createFileChooser(Path defaultPath)
    {
        final FileChooser2 chooser = new FileChooser2(getOwner().getStage());
        chooser.setTitle(ProfilerMessages.saveCNXFileFileChooserTitle$);
        chooser.getExtensionFilters().add(FileChooser2.CNX_FILTER);
        chooser.setSelectedFilter(FileChooser2.CNX_FILTER);
        if (defaultPath != null)
        {
            chooser.setInitialPath(defaultPath);
        }
        return chooser;
    }

    @Override
    protected boolean saveFile(Path path)
    {
        final CnxContents contents = ((ProjectState) getOwner().getLicenseState()).getContents();
        if (contents == null)
        {
            return false;
        }
        try
        {
            CnxFile.write(path, contents);
            return true;
        }
        catch (IOException e)
        {
            Log.logWithThrowable("ERROR: cannot save " + path, e);
            return false;
        }
    }

    @Override
    protected String getDelayDialogText()
    {
        return ProfilerMessages.saveCNXFileDelayDialogText$;
    }

    @Override
    protected LicenseFeature getFeature()
    {
        return feature;
    }
}
