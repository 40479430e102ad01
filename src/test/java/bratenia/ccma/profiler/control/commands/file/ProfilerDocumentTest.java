/*
 * Exercises opening and saving Profiler documents through the real window commands, using the
 * bundled sample and files written to a temporary home. Setup starts the unlicensed environment,
 * creates the library directory, restarts the shared ChangeManager and runs the pack update, all
 * once for the class. Open commands run with executeAndWait when a test needs the loaded state at
 * once. They are queued with execute when a dialog is expected; OpenDialogs.await then returns the
 * pane and OpenDialogs.press closes it. Saved files are read back with CnxFile.load and compared
 * with what was in memory.
 */
package bratenia.ccma.profiler.control.commands.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxDetails;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.core.importer.nmr.fid.FidSource;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.processor.ProcessorHost;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Profiler window opens the sample, and saves a change that opens again; unlicensed, Save is refused. A JEOL file
 * that the Processor imports and saves opens in the Profiler.
 */
class ProfilerDocumentTest
{
    /**
     * A relative path, so the tests rely on running from the project root; the assertions compare
     * it in absolute form with the document file.
     */
    static final Path SAMPLE = Paths.get("src/main/resources/Samples/profiler.cnx");

    /**
     * One temporary directory shared by all tests of the class, used as the home and as the place
     * for saved copies.
     */
    @TempDir
    static Path home;

    @BeforeAll
    static void library() throws Exception
    {
        Unlicensed.start(home);
        Files.createDirectories(AppPaths.getLibraryDir());
        ChangeManager.getInstance().restart();
        // runUpdate is called with three nulls and must return true, or the whole class fails in
        // setup.
        assertTrue(PackUtils.runUpdate(null, null, null));
    }

    /** @return a Profiler window with the sample open */
    static AppController openSample()
    {
        // The window is built on the FX thread, and the open command then runs and is waited for.
        // Callers therefore get a window whose project state already holds the sample.
        final AppController window = ThreadBoundSupplier.getOnFxThread(AppController::new);
        window.getInvoker().executeAndWait(new OpenCommand(window, new CnxOptions(SAMPLE.toAbsolutePath())));
        return window;
    }

    /**
     * Stars the first concept and saves to a copy by calling saveFile directly with the target
     * path. The star and every concentration must then come back from the file.
     */
    @Test
    void aSavedChangeOpensAgain() throws Exception
    {
        final AppController window = openSample();
        final ProjectState state = window.getProjectState();
        assertNotNull(state.getPeakList());
        assertEquals(SAMPLE.toAbsolutePath(), state.getDocumentFile().getPath());
        final MetaProfile profile = state.getMetaProfile();
        final CompoundKey key = (CompoundKey) profile.getConcepts().first();
        // The annotation change and the modified flag are set together on the FX thread, and the
        // test waits for both before saving.
        FxThreads.runAndWaitSafely(() -> {
            profile.setAnnotations(key, profile.getAnnotations(key).withStarred(true));
            state.setModified(true);
        });

        final Path copy = home.resolve("copy.cnx");
        assertTrue(new SaveCommand(window, true).saveFile(copy));
        final CnxContents read = CnxFile.load(copy);
        assertTrue(read.getMetaprofile().getAnnotations(key).isStarred());
        // The concentrations copied from memory and from the file must be equal, so saving altered
        // none of them.
        assertEquals(profile.copyConcentrations(), read.getMetaprofile().copyConcentrations());
    }

    /**
     * Save with false is queued rather than waited for, so the refusal dialog can show while the
     * test thread waits on it.
     */
    @Test
    void unlicensedSaveShowsTheUnlicensedFeatureDialog() throws Exception
    {
        final AppController window = openSample();
        window.execute(new SaveCommand(window, false));
        final DialogPane pane = OpenDialogs.await();
        assertNotNull(pane);
        // Presses whichever button is last in the pane, found by its text; afterwards the document
        // file must still be the sample.
        OpenDialogs.press(pane, pane.getButtonTypes().get(pane.getButtonTypes().size() - 1).getText());
        assertEquals(SAMPLE.toAbsolutePath(), window.getProjectState().getDocumentFile().getPath());
    }

    @Test
    void aFileWhoseDetailsAreRefusedIsReportedAndNotOpened() throws Exception
    {
        final CnxContents sample = CnxFile.load(SAMPLE);
        final Path refused = home.resolve("refused.cnx");
        // The copy keeps the sample's spectrum and metaprofile and replaces only the details, so
        // any refusal on opening comes from them.
        CnxFile.write(refused, new CnxContents(new CnxDetails(7, "", 1L, FidSource.UNKNOWN, ""),
            sample.getSpectrum(), sample.getMetaprofile()));
        final AppController window = ThreadBoundSupplier.getOnFxThread(AppController::new);
        window.execute(new OpenCommand(window, new CnxOptions(refused)));
        final DialogPane pane = OpenDialogs.await();
        // The error dialog must name the file. After its first button is pressed, the window has
        // no peak list, so nothing was loaded.
        assertTrue(pane.getContentText().contains("refused.cnx"));
        OpenDialogs.press(pane, pane.getButtonTypes().get(0).getText());
        assertNull(window.getProjectState().getPeakList());
    }

    @Test
    void aSpectrumImportedAndSavedByTheProcessorOpensInTheProfiler() throws Exception
    {
        // The Processor host opens a JEOL .jdf file through the same OpenCommand and CnxOptions
        // types that are used for .cnx files.
        final ProcessorHost processor = ThreadBoundSupplier.getOnFxThread(ProcessorHost::new);
        processor.getInvoker().executeAndWait(new OpenCommand(processor,
            new CnxOptions(Paths.get("src/test/resources/bratenia/ccma/jeol/lines.jdf").toAbsolutePath())));
        final PeakList imported = processor.getProjectState().getPeakList();
        final Path saved = home.resolve("lines.cnx");
        // Saved with the PROCESSOR_SAVE feature, and saveFile must return true before the Profiler
        // tries to open the result.
        assertTrue(new SaveCommand(processor, false, LicenseFeature.PROCESSOR_SAVE).saveFile(saved));

        final AppController window = ThreadBoundSupplier.getOnFxThread(AppController::new);
        window.getInvoker().executeAndWait(new OpenCommand(window, new CnxOptions(saved)));
        final PeakList opened = window.getProjectState().getPeakList();
        // Both the effect history and the peak arrays must match between the imported and reopened
        // spectra; assertArrayEquals compares the peaks element by element.
        assertEquals(imported.getEffectHistory(), opened.getEffectHistory());
        assertArrayEquals(imported.getPeaks(), opened.getPeaks());
    }
}
