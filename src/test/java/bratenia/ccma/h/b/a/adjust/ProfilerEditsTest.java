/*
 * Edits the sample's metaprofile through one Profiler window shared by every test, then checks the
 * result and its undo or redo. To keep tests apart, each one works on its own compound key from
 * the list taken at start. Edits are made from key presses, dialogs, table cells and commands.
 * settle waits for the commands an edit queues and for those they queue in turn, so assertions
 * read finished state. Dialogs are found by title through polling, and the concentration unit is
 * set back at the end of the test that changes it.
 */
package bratenia.ccma.h.b.a.adjust;

import static bratenia.ccma.profiler.ProfilerWindows.cell;
import static bratenia.ccma.profiler.ProfilerWindows.run;
import static bratenia.ccma.profiler.ProfilerWindows.select;
import static bratenia.ccma.profiler.ProfilerWindows.sumLine;
import static bratenia.ccma.profiler.ProfilerWindows.undo;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.app.ui.table.columns.SetColumnVisibleTask;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.ConcentrationUnit;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.customizer.Windows;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.dialogs.ui.color.ColorPicker;
import bratenia.ccma.h.b.commands.WaitForCacheCommand;
import bratenia.ccma.h.comptable.columns.CompTableColumn;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ColorBindings;
import bratenia.ccma.profiler.ColorPopupButton;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.ProfilerWindows;
import bratenia.ccma.profiler.control.commands.cache.CacheTask;
import bratenia.ccma.profiler.control.commands.view.SetUnitCommand;
import bratenia.ccma.profiler.control.commands.view.ToggleEnforceXformWindowsCommand;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import com.google.common.collect.ImmutableSet;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Profiler's edits to the sample's metaprofile, each from the window, undone and redone. */
class ProfilerEditsTest
{
    /**
     * One temporary home for the whole class, because the window opened in start lives for all the
     * tests.
     */
    @TempDir
    static Path home;

    static AppController window;

    static ProjectState state;

    static MetaProfile profile;

    static List<CompoundKey> keys;

    @BeforeAll
    static void start() throws Exception
    {
        window = ProfilerWindows.start(home);
        state = window.getProjectState();
        profile = state.getMetaProfile();
        // A fixed copy of the concepts, so keys.get(n) names the same compound in every test.
        keys = List.copyOf(profile.getConcepts());
    }

    /** Presses a key on the given node, as the user does, and waits for the commands it runs. */
    static void press(Node node, KeyCode key)
    {
        // The key event is fired on the FX thread, then settle waits for the commands it started.
        FxThreads.runAndWaitSafely(() -> node.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, false, false,
            false, false)));
        settle();
    }

    /** Waits for the commands queued, and for those that they queue. */
    static void settle()
    {
        // Two no-op commands. The first waits for those queued before it; the second waits for any
        // those commands queued while running.
        run(window, new BaseCommand(false, false));
        run(window, new BaseCommand(false, false));
    }

    /** @return the content of the dialog window of the given title, once it shows */
    static Node dialog(String title) throws InterruptedException
    {
        // Polls for up to 5 seconds (100 × 50 ms) for a showing stage with the given title.
        for (int i = 0; i < 100; i++)
        {
            final Node root = ThreadBoundSupplier.getOnFxThread(() -> Window.getWindows().stream()
                .filter(w -> w.isShowing() && w instanceof Stage && title.equals(((Stage) w).getTitle()))
                .map(w -> w.getScene().getRoot()).findFirst().orElse(null));
            if (root != null)
            {
                return root;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    @Test
    void aStarOffersItsColumnAndAPinClickedInItsCellAreUndoneAndRedone() throws Exception
    {
        final CompoundKey key = keys.get(0);
        // Hiding the starred column makes starring offer to show it, and that offer is the dialog
        // answered Yes below.
        run(window, new SetColumnVisibleTask(window.getCompTable(), CompTableColumn.STARRED, false));
        select(window, key);
        // Clearing the modified flag lets the next check show that starring set it.
        state.setModified(false);
        window.execute(AdjustStarsAction.starSelection(window));
        final DialogPane offer = OpenDialogs.await();
        OpenDialogs.press(offer, ButtonType.YES.getText());
        settle();
        assertTrue(profile.getAnnotations(key).isStarred() && state.isModified());
        // The starred cell is reached and its toggle shows the star, which the test takes as proof
        // the column was shown again.
        assertTrue(((ToggleButton) cell(window, CompTableColumn.STARRED, key).getGraphic()).isSelected());

        final ToggleButton pin = (ToggleButton) cell(window, CompTableColumn.PINNED, key).getGraphic();
        FxThreads.runAndWaitSafely(pin::fire);
        settle();
        assertTrue(profile.getAnnotations(key).isPinned());
        // Two undos remove both the pin and the star. The undo call with false then brings the
        // star back but not the pin, as the last assertion shows.
        undo(window, true);
        undo(window, true);
        assertFalse(profile.getAnnotations(key).isStarred() || profile.getAnnotations(key).isPinned());
        undo(window, false);
        assertTrue(profile.getAnnotations(key).isStarred() && !profile.getAnnotations(key).isPinned());
    }

    @Test
    void aColourChosenInTheDialogOrTheCellIsClearedAndUndone() throws Exception
    {
        final CompoundKey key = keys.get(1);
        select(window, key);
        window.execute(new SetColorCommand(window));
        final Node chooser = dialog(ProfilerMessages.chooseColorDialogTitle$);
        // The colour is set through the picker's model, and the dialog is then confirmed with OK.
        FxThreads.runAndWaitSafely(() -> ((ColorPicker) chooser.lookup(".menu-button")).getModel().setColor(Color.RED));
        Windows.confirm(ProfilerMessages.chooseColorDialogTitle$);
        settle();
        assertEquals(Color.RED, profile.getAnnotations(key).getColor());

        final ColorPopupButton swatch = (ColorPopupButton) cell(window, CompTableColumn.COLOR, key).getGraphic();
        // The picker's child at index 1 is the button that sets PALETTE.get(1).
        FxThreads.runAndWaitSafely(((Button) swatch.getPicker().getChildren().get(1))::fire);
        settle();
        assertEquals(ColorBindings.PALETTE.get(1), profile.getAnnotations(key).getColor());
        run(window, () -> AdjustColorCommand.ofSelectionClear(window));
        assertFalse(profile.getAnnotations(key).hasColor());
        // The first undo reverses the clear and the second reverses the palette colour, which
        // leaves red.
        undo(window, true);
        undo(window, true);
        assertEquals(Color.RED, profile.getAnnotations(key).getColor());
    }

    @Test
    void concentrationsAreScaledSetToTheirMaximumTypedAndNudged() throws Exception
    {
        final CompoundKey key = keys.get(2);
        final double sample = profile.getConcentration(key).getValue();
        select(window, key);
        window.execute(new AdjustConcScaleCommand(window));
        final Node scale = dialog(ProfilerMessages.adjustConcScaleDialogTitle$);
        // A scale of 2 doubles the compound's concentration.
        FxThreads.runAndWaitSafely(() -> ((TextField) scale.lookup(".text-field")).setText("2"));
        Windows.confirm(ProfilerMessages.adjustConcScaleDialogTitle$);
        settle();
        assertEquals(2 * sample, profile.getConcentration(key).getValue(), 1e-9);

        // The store's computed concentrations are read next, so the test waits until the model is
        // no longer pending.
        while (state.getModel().isPending())
        {
            Thread.sleep(50);
        }
        run(window, () -> AdjustConcAction.ofCurrentValues(window));
        assertEquals(state.getCompoundStore().getConcentration(key), profile.getConcentration(key));

        double sum = sumLine(window);
        // Enter on the table starts editing the selected row's concentration cell.
        press(window.getCompTable(), KeyCode.ENTER);
        final TextField editor = (TextField) cell(window, CompTableColumn.CONCENTRATION, key).getGraphic();
        FxThreads.runAndWaitSafely(() -> editor.setText("lots"));
        // "lots" does not parse, so the concentration keeps the value the store gave it.
        press(editor, KeyCode.ENTER);
        assertEquals(state.getCompoundStore().getConcentration(key), profile.getConcentration(key));
        press(window.getCompTable(), KeyCode.ENTER);
        final TextField retyped = (TextField) cell(window, CompTableColumn.CONCENTRATION, key).getGraphic();
        FxThreads.runAndWaitSafely(() -> retyped.setText("3"));
        press(retyped, KeyCode.ENTER);
        assertEquals(3.0, profile.getConcentration(key).getValue(), 1e-9);
        // The sum line changes after typing 3. The new sum is kept in sum, within the same
        // argument, for the nudge check below.
        assertNotEquals(sum, sum = sumLine(window));

        state.setSelectedClusters(ImmutableSet.of(new ClusterKey(key, 0)));
        // Up on the chart raises the selected cluster's concentration above 3, and the sum line
        // rises with it.
        press(window.getChartPane(), KeyCode.UP);
        assertTrue(profile.getConcentration(key).getValue() > 3.0);
        assertTrue(sumLine(window) > sum);
        undo(window, true);
        assertEquals(3.0, profile.getConcentration(key).getValue(), 1e-9);
    }

    @Test
    void aZeroConcentrationNudgedUpBecomesPositive()
    {
        final CompoundKey key = keys.get(5);
        select(window, key);
        // The concentration is set to zero first, so the nudge starts from zero.
        run(window, () -> AdjustConcAction.ofConcentration(window, key, Concentration.ZERO, true));
        state.setSelectedClusters(ImmutableSet.of(new ClusterKey(key, 0)));
        press(window.getChartPane(), KeyCode.UP);
        // by a nudge's step, not towards the maximum concentration it is measured against
        assertTrue(profile.getConcentration(key).getValue() > 0.0 && profile.getConcentration(key).getValue() < 1.0);
    }

    @Test
    void concentrationsShowAndAreTypedInMgPerDl() throws Exception
    {
        // The Lactate key drives the mg/dL checks.
        final CompoundKey lactate = keys.stream().filter(key -> key.getName().equals("Lactate")).findFirst().get();
        // a copy of lactate of no CCID, which no card gives a molecular weight
        final Compound copy = new Compound(ChangeManager.getInstance().getCompound(lactate));
        copy.setUuid(UUID.randomUUID());
        copy.setScanId(-1);
        final CompoundKey uncarded = ChangeManager.getInstance().importCompounds("Copy", List.of(copy)).iterator()
            .next();
        run(window, () -> AdjustConcAction.ofConcentration(window, uncarded, Concentration.of(2.5), true));
        run(window, new SetUnitCommand(window, ConcentrationUnit.MG_PER_DLITRE));
        // 2.5 mmol/L of 90.08 g/mol, once the cell is drawn again
        final String shown = "22.5200";
        for (int i = 0; i < 100 && !shown.equals(cell(window, CompTableColumn.CONCENTRATION, lactate).getText()); i++)
        {
            Thread.sleep(50);
        }
        assertEquals(shown, cell(window, CompTableColumn.CONCENTRATION, lactate).getText());
        // The copy has no molecular weight, so its cell shows the unknown text and no number.
        assertEquals(ProfilerMessages.unknownTableText$, cell(window, CompTableColumn.CONCENTRATION, uncarded).getText());
        select(window, lactate);
        press(window.getCompTable(), KeyCode.ENTER);
        final TextField editor = (TextField) cell(window, CompTableColumn.CONCENTRATION, lactate).getGraphic();
        // 9.008 mg/dL is 90.08 mg/L, and 90.08 ÷ 90.08 g/mol gives 1.0 mmol/L, which is the value
        // the profile keeps.
        FxThreads.runAndWaitSafely(() -> editor.setText("9.008"));
        press(editor, KeyCode.ENTER);
        assertEquals(1.0, profile.getConcentration(lactate).getValue(), 1e-9);
        // The unit is switched back because later tests share this window.
        run(window, new SetUnitCommand(window, ConcentrationUnit.MMOL_PER_LITRE));
    }

    @Test
    void aClusterNudgedWithinItsEnforcedWindowStaysInIt()
    {
        final CompoundKey key = keys.get(3);
        final ClusterKey cluster = new ClusterKey(key, 0);
        final Compound compound = state.getCompoundStore().getCompound(key);
        select(window, key);
        state.setSelectedClusters(ImmutableSet.of(cluster));
        // With windows not enforced, one Right press shifts the cluster by a negative ppm amount
        // smaller than 0.5.
        press(window.getChartPane(), KeyCode.RIGHT);
        assertTrue(profile.getTransform(cluster).getPpm() < 0.0 && profile.getTransform(cluster).getPpm() > -0.5);
        undo(window, true);

        // Once windows are enforced, two nudges must keep the shifted centre inside the cluster's
        // bounds.
        run(window, new ToggleEnforceXformWindowsCommand(state));
        press(window.getChartPane(), KeyCode.RIGHT);
        press(window.getChartPane(), KeyCode.RIGHT);
        final double ppm = compound.getClusterCenter(0) + profile.getTransform(cluster).getPpm();
        assertTrue(compound.getClusterBounds(0).contains(ppm) && ppm < compound.getClusterCenter(0));
        // One combined command sets the concentration to 1.0 and drags the cluster by -1e5, far
        // past its bounds. The shift is still kept inside them.
        run(window, () -> new AdjustConcAndXformCommand(window,
            AdjustConcAction.ofConcentration(window, key, Concentration.of(1.0), true),
            AdjustXformsCommand.createForPoints(window, ImmutableSet.of(cluster), Point2D.ZERO, new Point2D(-1e5, 0),
                true)));
        assertTrue(compound.getClusterBounds(0).contains(compound.getClusterCenter(0) + profile.getTransform(cluster).getPpm()));
        assertEquals(1.0, profile.getConcentration(key).getValue(), 1e-9);
        // A single undo reverses both parts of the combined command.
        undo(window, true);
        assertEquals(ppm, compound.getClusterCenter(0) + profile.getTransform(cluster).getPpm(), 1e-9);
        assertNotEquals(1.0, profile.getConcentration(key).getValue());
    }

    @Test
    void aResetCompoundLosesItsEditsAndStaysSelected()
    {
        final CompoundKey key = keys.get(4);
        select(window, key);
        // The compound is pinned first, so the undo of the reset has an edit to bring back.
        run(window, () -> AdjustPinsAction.pinSelection(window));
        run(window, () -> ResetCompoundCommand.create(window));
        // The reset removes the compound's concept from the profile, yet the compound stays
        // selected.
        assertFalse(profile.hasConcept(key));
        assertEquals(ImmutableSet.of(key), state.getSelection());
        undo(window, true);
        assertTrue(profile.getAnnotations(key).isPinned() && !profile.getConcentration(key).isUnknown());
    }

    @Test
    void aCommandWaitsForTheConcentrationsToBeComputed()
    {
        final AtomicBoolean ranWhenComputed = new AtomicBoolean();
        // CacheTask starts the computation of concentrations. WaitForCacheCommand then holds its
        // inner command until the model is no longer pending, and the inner command records
        // whether that held when it ran.
        run(window, new CacheTask(window, true));
        run(window, new WaitForCacheCommand(window, new BaseCommand(false, false)
        {
            @Override
            public void run()
            {
                super.run();
                ranWhenComputed.set(!state.getModel().isPending());
            }
        }));
        settle();
        assertTrue(ranWhenComputed.get());
    }
}
