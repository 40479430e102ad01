/*
 * Runs Autofit and Clear Fit on the sample in one Profiler window shared by both tests, under the
 * evaluation licence. Setup keeps the window, its metaprofile and a fixed copy of the concept keys
 * in static fields. Both tests therefore work on the same profile and see what the other left. The
 * first test checks that each undo step reverses one command. The second fills the evaluation's
 * five fitted concentrations and expects a sixth fit to be refused with a dialog.
 */
package bratenia.ccma.profiler.control.commands.fit;

import static bratenia.ccma.profiler.ProfilerWindows.run;
import static bratenia.ccma.profiler.ProfilerWindows.select;
import static bratenia.ccma.profiler.ProfilerWindows.undo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.activation.Evaluation;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.h.b.a.adjust.AdjustConcAction;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerWindows;
import bratenia.ccma.profiler.control.commands.TaskCommand;

import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Autofit and Clear Fit in the Profiler window on the sample, under the evaluation licence. */
class AutofitTaskTest
{
    @TempDir
    static Path home;

    static AppController window;

    static MetaProfile profile;

    static List<CompoundKey> keys;

    @BeforeAll
    static void start() throws Exception
    {
        window = ProfilerWindows.start(home);
        Evaluation.start();
        profile = window.getProjectState().getMetaProfile();
        // List.copyOf fixes the key order at setup, so keys.get(i) names the same concept in every
        // test.
        keys = List.copyOf(profile.getConcepts());
    }

    @Test
    void autofitFitsAWrongConcentrationBackAndClearFitClearsIt()
    {
        final CompoundKey key = keys.get(0);
        final double sample = profile.getConcentration(key).getValue();
        select(window, key);
        // The first key's concentration is set to three times the sample value as an undoable
        // action. The modified flag is then cleared, so the later check shows that Autofit itself
        // marks the document modified.
        run(window, () -> AdjustConcAction.ofConcentration(window, key, Concentration.of(3 * sample), true));
        window.getProjectState().setModified(false);

        run(window, new TaskCommand(window, AutofitTask.create(window)));
        // Autofit must bring the value back within 5 %; with a sample value of 0.2, anything from
        // 0.19 to 0.21 passes.
        assertEquals(sample, profile.getConcentration(key).getValue(), sample * 0.05);
        assertTrue(window.getProjectState().isModified());
        run(window, () -> ClearFitCommand.create(window));
        assertTrue(profile.getConcentration(key).isUnknown());
        // The three undos walk back through Clear Fit, Autofit and the adjustment in turn. The
        // fitted value returns, then exactly three times the sample value, then the sample value
        // again after the last undo, which is called with false.
        undo(window, true);
        assertEquals(sample, profile.getConcentration(key).getValue(), sample * 0.05);
        undo(window, true);
        assertEquals(3 * sample, profile.getConcentration(key).getValue(), 1e-9);
        undo(window, false);
        assertEquals(sample, profile.getConcentration(key).getValue(), sample * 0.05);
    }

    @Test
    void theEvaluationFitsFiveConcentrationsAndRefusesTheSixth() throws Exception
    {
        // Clears keys 4 to 9, six concepts, since subList's end index 10 is exclusive. Four
        // concentrations must remain.
        select(window, keys.subList(4, 10).toArray(new CompoundKey[0]));
        run(window, () -> ClearFitCommand.create(window));
        assertEquals(4, profile.copyConcentrations().size());
        select(window, keys.get(4));
        // Fitting key 4 brings the count to five and is accepted.
        run(window, new TaskCommand(window, AutofitTask.create(window)));
        assertFalse(profile.getConcentration(keys.get(4)).isUnknown());

        select(window, keys.get(5));
        run(window, new TaskCommand(window, AutofitTask.create(window)));
        // Fitting key 5 must instead show a dialog mentioning 5. After its first button is
        // pressed, that concentration is still unknown.
        final DialogPane limit = OpenDialogs.await();
        assertTrue(limit.getContentText().contains("5"));
        OpenDialogs.press(limit, limit.getButtonTypes().get(0).getText());
        assertTrue(profile.getConcentration(keys.get(5)).isUnknown());
    }
}
