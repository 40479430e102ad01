/*
 * Tests the Profiler's Batch Edit command on the shared sample file. Run through the window, the
 * command is refused while unlicensed and shows a dialog. Its apply step is then called directly
 * by name on copies of the sample. The copies are reloaded from disk to check that chosen
 * compounds were starred, or cleared and fitted again by Batch Autofit. ProfilerSample starts the
 * application once in a temporary home.
 */
package bratenia.ccma.batch.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.h.export.ProfilerSample;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.control.commands.tasks.BatchCommand;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Batch Edit is refused unlicensed; what its licence check guards stars the chosen compounds in each CNX file, or
 * fits their concentrations in its spectrum for Batch Autofit, and saves the file.
 */
@Timeout(60)
class BatchCommandTest
{
    @BeforeAll
    static void start(@TempDir Path home) throws Exception
    {
        ProfilerSample.start(home);
    }

    @Test
    void refusedUnlicensedAndStarsTheChosenCompoundsOfEachFile(@TempDir Path dir) throws Exception
    {
        final AppController window = ProfilerSample.open(ProfilerSample.SAMPLE);
        // Executed through the window, as the menu action would do, so the licence check runs
        // first.
        window.execute(new BatchCommand(window, false));
        final DialogPane refused = OpenDialogs.await();
        // The expected title is worked out the same way the dialog's is, from the unlicensed title
        // and the current unlicensed state.
        assertEquals(UiStrings.pluralize(UiStrings.unlicensedFeatureDialogTitle$,
            Activation.getInstance().isUnlicensed()), ((Stage) refused.getScene().getWindow()).getTitle());
        OpenDialogs.press(refused, ButtonType.OK.getText());

        // Edits copies, so the shared sample is never changed. Using two files checks that each
        // one is edited.
        final List<Path> files = List.of(Files.copy(ProfilerSample.SAMPLE, dir.resolve("a.cnx")),
            Files.copy(ProfilerSample.SAMPLE, dir.resolve("b.cnx")));
        final TreeSet<CompoundKey> profiled = new TreeSet<>(window.getProjectState().getMetaProfile().getConcepts());
        // CompoundKeys sort by name, so first and last are two different compounds whenever the
        // sample profiles two or more.
        final Set<CompoundKey> chosen = Set.of(profiled.first(), profiled.last());
        final BatchSettings settings = new BatchSettings();
        settings.setOperation(BatchSettings.EditOperation.STAR);
        settings.setCompoundSource(BatchSettings.mpSetOf(profiled));
        settings.setCompounds(chosen);
        for (Path file : files)
        {
            // apply is called by name on the copy and must report CHANGED.
            assertEquals("CHANGED", ProfilerSample.call(BatchCommand.class, "apply", settings, file).toString());
            final MetaProfile profile = CnxFile.load(file).getMetaprofile();
            // The starred compounds must be exactly the chosen ones: none of the others gains a
            // star.
            assertEquals(chosen, profiled.stream().filter(key -> profile.getAnnotations(key).isStarred())
                .collect(Collectors.toSet()));
        }
    }

    @Test
    void autoFitGivesTheChosenCompoundsNewConcentrationsInEachFile(@TempDir Path dir) throws Exception
    {
        // The original sample gives the reference concentrations for each copy.
        final MetaProfile sample = CnxFile.load(ProfilerSample.SAMPLE).getMetaprofile();
        final TreeSet<CompoundKey> profiled = new TreeSet<>(sample.getConcepts());
        final Set<CompoundKey> chosen = Set.of(profiled.first(), profiled.last());
        final BatchSettings settings = new BatchSettings();
        settings.setCompoundSource(BatchSettings.mpSetOf(profiled));
        settings.setCompounds(chosen);
        for (Path file : List.of(Files.copy(ProfilerSample.SAMPLE, dir.resolve("a.cnx")),
            Files.copy(ProfilerSample.SAMPLE, dir.resolve("b.cnx"))))
        {
            // Clear Fit forgets their concentrations; the auto-fit finds them again in the spectrum
            settings.setOperation(BatchSettings.EditOperation.CLEAR);
            settings.setClearOperations(EnumSet.of(BatchSettings.ClearOption.FIT));
            // Only the effect of the Clear is checked, not its result.
            ProfilerSample.call(BatchCommand.class, "apply", settings, file);
            assertTrue(CnxFile.load(file).getMetaprofile().getConcentration(profiled.first()).isUnknown());
            // The same settings object is reused, with only the operation switched, so the
            // compounds stay the same.
            settings.setOperation(BatchSettings.EditOperation.AUTO_FIT);
            assertEquals("CHANGED", ProfilerSample.call(BatchCommand.class, "apply", settings, file).toString());
            final MetaProfile profile = CnxFile.load(file).getMetaprofile();
            for (CompoundKey key : profiled)
            {
                final double value = sample.getConcentration(key).getValue();
                // Chosen compounds must be fitted back to within 5% of their original value, so a
                // value of 2.0 must land between 1.9 and 2.1. All other compounds must be exactly
                // unchanged, with a delta of 0.
                assertEquals(value, profile.getConcentration(key).getValue(), chosen.contains(key) ? value * 0.05 : 0.0);
            }
        }
    }
}
