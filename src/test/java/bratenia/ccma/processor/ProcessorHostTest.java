package bratenia.ccma.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.profiler.control.commands.file.SaveCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Processor window shows the CNX it is launched with in its chart; unlicensed, its Save is refused. */
class ProcessorHostTest
{
    @TempDir
    static Path home;

    @Test
    void launchedWithACnxItShowsItsSpectrumAndRefusesAnUnlicensedSave() throws Exception
    {
        Unlicensed.start(home);
        final ProcessorHost host = ThreadBoundSupplier.getOnFxThread(ProcessorHost::new);
        FxThreads.runAndWaitSafely(() -> host.setContext(
            new CnxOptions(Paths.get("src/main/resources/Samples/processor.cnx").toAbsolutePath())));
        host.getInvoker().executeAndWait(new bratenia.utils.command.BaseCommand(false, false));
        assertNotNull(host.getProjectState().getPeakList());
        assertEquals(host.getProjectState().getPeakList(),
            ThreadBoundSupplier.getOnFxThread(() -> host.getChartState().getSpectrum()));

        host.execute(new SaveCommand(host, false, LicenseFeature.PROCESSOR_SAVE));
        final DialogPane pane = OpenDialogs.await();
        assertNotNull(pane);
        OpenDialogs.press(pane, pane.getButtonTypes().get(pane.getButtonTypes().size() - 1).getText());
        assertFalse(host.getProjectState().isModified());
    }
}
