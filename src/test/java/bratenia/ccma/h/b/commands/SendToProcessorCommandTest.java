/*
 * Opens the bundled sample in a Profiler window, runs Send to Processor on it and checks the
 * Processor module that appears. The Processor comes up asynchronously, so the test polls the
 * launcher's module list and then waits on the Processor's own invoker before comparing its peaks
 * and document path with the Profiler's. Its stage is closed on the FX thread at the end, as
 * JavaFX requires.
 */
package bratenia.ccma.h.b.commands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.h.export.ProfilerSample;
import bratenia.ccma.processor.ProcessorHost;
import bratenia.ccma.profiler.AppController;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Send to Processor opens a Processor window with the Profiler's spectrum, as the Profiler's document. */
@Timeout(60)
class SendToProcessorCommandTest
{
    @BeforeAll
    static void start(@TempDir Path home) throws Exception
    {
        ProfilerSample.start(home);
    }

    @Test
    void opensTheProcessorWithTheSameSpectrum() throws Exception
    {
        final AppController window = ProfilerSample.open(ProfilerSample.SAMPLE);
        window.getInvoker().executeAndWait(new SendToProcessorCommand(window));
        List<?> processors = LauncherService.getInstance().getModules(FeatureFlags.PROCESSOR);
        // Polls at most 200 times, 50 ms apart, so for about 10 s, until the launcher lists a
        // Processor; if none appears, get(0) below fails the test.
        for (int i = 0; i < 200 && processors.isEmpty(); i++)
        {
            Thread.sleep(50);
            processors = LauncherService.getInstance().getModules(FeatureFlags.PROCESSOR);
        }
        final ProcessorHost processor = (ProcessorHost) processors.get(0);
        // Waiting on an empty command through the Processor's invoker lets commands already queued
        // there run before the checks.
        processor.getInvoker().executeAndWait(new BaseCommand(false, false));
        assertArrayEquals(window.getProjectState().getPeakList().getPeaks(),
            processor.getProjectState().getPeakList().getPeaks());
        assertEquals(ProfilerSample.SAMPLE, processor.getProjectState().getDocumentFile().getPath());
        FxThreads.runAndWaitSafely(() -> processor.getStage().close());
    }
}
