/*
 * Lets the user choose a CNX file on the simulator's stage, reads its spectrum and installs it as
 * the context's peak list, which the simulation is then laid over; a cancelled choice or an
 * unreadable file leaves the context as it was.
 */
package bratenia.ccma.simulator;

import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spectrum.Spectrum;
import bratenia.ccma.spin.Messages;
import bratenia.utils.command.BaseCommand;

import com.google.common.base.Preconditions;

import java.nio.file.Path;

/**
 * Lays the simulation over the spectrum of a CNX file that the user chooses. Runs on the command thread.
 */
public final class OpenSpectrumTask extends BaseCommand
{
    private final SimulatorHost host;

    /** @param host the Spin Simulator window */
    public OpenSpectrumTask(SimulatorHost host)
    {
        super(false, false);
        this.host = Preconditions.checkNotNull(host);
    }

    @Override
    public void run()
    {
        super.run();
        final FileChooser2 chooser = new FileChooser2(host.getStage());
        chooser.setTitle(Messages.openSpectrumChooserTitle$);
        chooser.getExtensionFilters().add(FileChooser2.CNX_FILTER);
        final Path path = chooser.showOpenDialog(host.getStage());
        // A null path means the chooser was cancelled, so no file is read.
        final Spectrum spectrum = path == null ? null : CnxFile.readSpectrum(path);
        if (spectrum != null)
        {
            host.getLicenseState().setPeakList(new PeakList(spectrum));
        }
        else
        {
            // Cancelling and a failed read both end silent; only a failed read, where a file was
            // chosen, also shows an error naming that path.
            setSilent(true);
            if (path != null)
            {
                Dialogs.showMessage(host.getStage(), Messages.printf(Messages.openSpectrumFailedText$, path),
                    Messages.openSpectrumFailedTitle$, Dialogs.ERROR, false);
            }
        }
    }
}
