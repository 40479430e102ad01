package bratenia.ccma.app.overlay;

import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.app.ui.base.BaseStrings;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spectrum.Spectrum;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import java.nio.file.Path;

/**
 * Reads the spectrum of a CNX file and shows it under the window's document. A file that cannot be read is reported
 * and the command ends silent. Runs on the command thread.
 */
public final class AddOverlayCommand extends BaseCommand
{
    private final OverlayAppContext context;
    private final Path file;

    /**
     * @param context the window that shows the spectrum.
     * @param file the CNX file.
     */
    public AddOverlayCommand(OverlayAppContext context, Path file)
    {
        super(false, false);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(file);
        this.context = context;
        this.file = file;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(false);
        final Spectrum spectrum;
        try (DelayDialog delay = DelayDialog.create(UiStrings.toggleOverlayDelayDialogText$, context.getStage()))
        {
            spectrum = CnxFile.readSpectrum(file);
        }
        if (spectrum == null)
        {
            setSilent(true);
            Dialogs.showMessage(context.getStage(),
                BaseStrings.printf(BaseStrings.documentCannotOpenText$, FileUtils.fileName(file)),
                UiStrings.openDocumentCannotOpenTitle$, Dialogs.ERROR, false);
        }
        else
        {
            final PeakList overlay = new PeakList(spectrum);
            FxThreads.runAndWaitSafely(() -> context.setOverlay(file, overlay));
        }
    }
}
