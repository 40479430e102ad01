/*
 * Drives the Library Manager window (AppContext) on a freshly reset library. Setup starts an
 * unlicensed session in a temporary home, empties the library directory, restarts the
 * ChangeManager and runs the pack update. It then opens one window shared by all tests and
 * dismisses the welcome dialog that shows on first start. Tests act through
 * FxThreads.runAndWaitSafely, window.execute or the invoker's executeAndWait, and they poll for
 * results with await, which evaluates conditions on the FX thread. Several tests expect ten
 * compounds, five of them with names containing "ine". Sets, columns and preferences changed by
 * one test stay changed for the tests that follow.
 */
package bratenia.ccma.libman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.app.ui.quickfilter.FilterContext;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.application.options.CompoundOptions;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.cache.set.SmartCompoundSet;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compoundtable.cell.DecoratedTableCell;
import bratenia.ccma.d.dialog.compset.AddCompsWizard;
import bratenia.ccma.d.dialog.compset.CompSetModel;
import bratenia.ccma.ui.action.SelectAllAction;
import bratenia.ccma.ui.action.SendToCompoundBuilderAction;
import bratenia.ccma.ui.action.ShowDialogAction;
import bratenia.ccma.core.io.compound.CompoundSerializer;
import bratenia.ccma.core.ui.dialogs.CompoundSelectDialog;
import bratenia.ccma.ui.action.compound.SmartCompoundAction;
import bratenia.ccma.app.ui.table.columns.SetColumnVisibleTask;
import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.LibmanPrefs;
import bratenia.ccma.application.prefs2.PlatformPrefs;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.ListCompoundSet;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.library.column.LibraryColumn;
import bratenia.ccma.metacompound.MetaCompoundAdapterTest;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.pack.PackFile;
import bratenia.ccma.status.FileChooserControl;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.ui.action.compound.AddToCompoundSetAction;
import bratenia.ccma.ui.action.compound.NewCompoundSetAction;
import bratenia.ccma.undo.UndoRedoCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import com.google.common.collect.Iterables;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.TextFieldListCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Library Manager's window, on a library that holds the reference compounds. */
class AppContextTest
{
    /**
     * Created in open and closed in close, so every test works on the same window and its
     * accumulated state.
     */
    private static AppContext window;

    @BeforeAll
    static void open(@TempDir Path home) throws Exception
    {
        Unlicensed.start(home);
        // The library directory is created if absent, and each entry in it is deleted, so the
        // update below starts from an empty library.
        try (Stream<Path> files = Files.list(Files.createDirectories(AppPaths.getLibraryDir())))
        {
            // The listing is collected into a list first, so no file is deleted while the
            // directory stream is still being read.
            for (Path file : files.collect(Collectors.toList()))
            {
                Files.delete(file);
            }
        }
        // The restart comes after the files are gone and before the update, so the update runs
        // against the emptied library.
        ChangeManager.getInstance().restart();
        assertTrue(PackUtils.runUpdate(null, null, null));
        // Setting this flag makes the welcome dialog show when the window activates.
        Prefs.setBoolean(LibmanPrefs.WELCOME_DIALOG, true);
        // The window is built on the FX thread and handed back to the test thread.
        window = ThreadBoundSupplier.getOnFxThread(AppContext::new);
        FxThreads.runAndWaitSafely(window::activate);

        // the welcome dialog shows on the first start, until the user hides it
        DialogPane welcome = OpenDialogs.await();
        assertTrue(welcome.getContentText().contains("Library Manager"));
        // Pressing the hide button must clear the flag. The check is polled because the preference
        // may change after the press returns.
        OpenDialogs.press(welcome, UiStrings.sampleDialogHideButtonText$);
        await(() -> !Prefs.getBoolean(LibmanPrefs.WELCOME_DIALOG));
    }

    @AfterAll
    static void close()
    {
        FxThreads.runAndWaitSafely(() -> window.getStage().close());
    }

    /**
     * Polls up to 100 times at 50 ms intervals, about five seconds, and reads the condition on the
     * FX thread each time. The final assertion turns a timeout into a test failure instead of a
     * silent return.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 100 && !ThreadBoundSupplier.getOnFxThread(condition::getAsBoolean); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(ThreadBoundSupplier.getOnFxThread(condition::getAsBoolean));
    }

    /** @return the root of the window of the given title, once it shows. */
    private static Parent awaitWindow(String title) throws InterruptedException
    {
        // Each window is cast to Stage to read its title. Once a showing window has the title, the
        // first such window's scene root is returned.
        await(() -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && title.equals(((Stage) w).getTitle())));
        return ThreadBoundSupplier.getOnFxThread(() -> Window.getWindows().stream()
            .filter(w -> w.isShowing() && title.equals(((Stage) w).getTitle())).findFirst().get().getScene().getRoot());
    }

    private static void fire(Parent root, String buttonText)
    {
        // Fires the first button whose text matches exactly. get() throws if none matches.
        FxThreads.runAndWaitSafely(() -> root.lookupAll(".button").stream().map(Button.class::cast)
            .filter(button -> buttonText.equals(button.getText())).findFirst().get().fire());
    }

    @Test
    void theQuickFilterNarrowsTheTableUntilEsc() throws Exception
    {
        LibraryTable table = window.getTable();
        // Waits for the table to load all ten compounds before filtering.
        await(() -> table.getItems().size() == 10);
        // The title bar is taken as the first child of the pane that holds the table.
        LibraryTitleBar bar = (LibraryTitleBar) ((Pane) table.getParent()).getChildren().get(0);
        FilterContext field = bar.getFilterField();

        // Setting the text filters the table at once: five rows remain, each with "ine" in its
        // name.
        FxThreads.runAndWaitSafely(() -> field.setText("ine"));
        assertEquals(5, table.getItems().size());
        assertTrue(table.getItems().stream().allMatch(row -> row.getName().contains("ine")));
        // The match count label may update after the filter, so it is polled rather than checked
        // at once.
        await(() -> ((IconLabel) bar.getChildren().get(0)).getText().equals("5 compounds match"));

        // A synthetic Escape key press must clear the field and bring back all ten rows.
        FxThreads.runAndWaitSafely(() -> field.fireEvent(
            new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false)));
        assertEquals("", field.getText());
        assertEquals(10, table.getItems().size());
    }

    @Test
    void aColumnShownAgainComesBackAtTheEnd()
    {
        LibraryTable table = window.getTable();
        TableColumn<?, ?> name = table.getColumn(LibraryColumn.NAME);
        // Hiding and then showing NAME through the task must move it to the end of the column
        // list.
        window.getInvoker().executeAndWait(new SetColumnVisibleTask(table, LibraryColumn.NAME, false));
        assertFalse(name.isVisible());
        window.getInvoker().executeAndWait(new SetColumnVisibleTask(table, LibraryColumn.NAME, true));
        assertTrue(name.isVisible());
        assertEquals(name, Iterables.getLast(table.getColumns()));

        // the menu of the column headers cannot hide the last visible column
        FxThreads.runAndWaitSafely(() -> {
            table.getColumns().forEach(column -> column.setVisible(column == name));
            table.getContextMenu().show(table, 0.0, 0.0);
            table.getContextMenu().hide();
            table.getColumns().forEach(column -> column.setVisible(true));
        });
        List<MenuItem> items = table.getContextMenu().getItems();
        assertEquals(LibraryColumn.values().length, items.size());
        // One item per LibraryColumn is expected. With NAME the only visible column when the menu
        // was shown, its item is checked and disabled and each other item is neither, so disabled
        // equals selected for every item.
        assertTrue(items.stream().allMatch(item -> item.isDisable() == ((CheckMenuItem) item).isSelected()));
    }

    @Test
    void aCellCopiesItsTextAndSelectAllSelectsEveryRow() throws Exception
    {
        LibraryTable table = window.getTable();
        await(() -> table.getItems().size() == 10);
        FxThreads.runAndWaitSafely(() -> table.getSelectionModel().clearAndSelect(0));
        // Waits until some rendered cell shows Alanine, since cells fill in only after layout.
        await(() -> table.lookupAll(".table-cell").stream()
            .anyMatch(node -> "Alanine".equals(((DecoratedTableCell<?, ?>) node).getDisplayText())));
        // found and used in one pulse, before a layout can give the cell another row
        FxThreads.runAndWaitSafely(() -> {
            DecoratedTableCell<?, ?> cell = (DecoratedTableCell<?, ?>) table.lookupAll(".table-cell").stream()
                .filter(node -> "Alanine".equals(((DecoratedTableCell<?, ?>) node).getDisplayText())).findFirst().get();
            // The row that the found cell displays is selected before its menu is used.
            table.getSelectionModel().clearAndSelect(table.getItems().indexOf(cell.getTableRow().getItem()));
            cell.getContextMenu().show(cell, 0.0, 0.0);
            cell.getContextMenu().hide();
            // The menu is shown and hidden once, and then its last item is fired. The clipboard is
            // expected to hold the cell's text.
            Iterables.getLast(cell.getContextMenu().getItems()).fire();
        });
        assertEquals("Alanine", ThreadBoundSupplier.getOnFxThread(() -> Clipboard.getSystemClipboard().getString()));

        // Select All must select all ten rows.
        window.getInvoker().executeAndWait(new SelectAllAction(window));
        assertEquals(10, table.getSelectionModel().getSelectedItems().size());
    }

    /** @return the text the table shows in the column for the row of the given name, or null */
    private static String shown(LibraryTable table, LibraryColumn column, String name)
    {
        // A cell matches by column identity and by the name of its row's item. Rows with no item
        // are skipped, and items are read as ChosenFile.
        return table.lookupAll(".table-cell").stream().map(node -> (DecoratedTableCell<?, ?>) node)
            .filter(cell -> cell.getTableColumn() == table.getColumn(column) && cell.getTableRow().getItem() != null
                && name.equals(((ChosenFile) cell.getTableRow().getItem()).getName()))
            .map(DecoratedTableCell::getDisplayText).findFirst().orElse(null);
    }

    @Test
    void theFormulaAndWeightColumnsShowTheCardsOfTheReferenceLocation(@TempDir Path cards) throws Exception
    {
        LibraryTable table = window.getTable();
        // Both columns are made visible so their cells render and can be read.
        window.getInvoker().executeAndWait(new SetColumnVisibleTask(table, LibraryColumn.MOL_FORUMLA, true));
        window.getInvoker().executeAndWait(new SetColumnVisibleTask(table, LibraryColumn.MOL_WEIGHT, true));
        // The formula that ships with alanine shows first.
        await(() -> "C3H7NO2".equals(shown(table, LibraryColumn.MOL_FORUMLA, "Alanine")));

        // a card of alanine's CCID with another formula and weight overrides the one that ships
        Files.writeString(cards.resolve("alanine.xml"), MetaCompoundAdapterTest.ALANINE.replace("<ccid>1", "<ccid>5950")
            .replace("C3H7NO2", "C3H6ClNO2").replace("89.09", "123.53"));
        // Pointing the override location at the temporary directory makes the table show the card
        // written there.
        Prefs.set(PlatformPrefs.REFCARDS_OVERRIDE_LOCATION, cards.toString());
        await(() -> "C3H6ClNO2".equals(shown(table, LibraryColumn.MOL_FORUMLA, "Alanine"))
            && "123.53".equals(shown(table, LibraryColumn.MOL_WEIGHT, "Alanine")));
        // Clearing the preference brings back the weight that ships with alanine.
        Prefs.set(PlatformPrefs.REFCARDS_OVERRIDE_LOCATION, null);
        await(() -> "89.09".equals(shown(table, LibraryColumn.MOL_WEIGHT, "Alanine")));
    }

    @Test
    void theCompoundBuilderOpensASentCompound() throws Exception
    {
        // The first compound key of the library is the one sent to the builder.
        CompoundKey key = ChangeManager.getInstance().getCompoundKeys().iterator().next();
        window.execute(new SendToCompoundBuilderAction(window, Set.of(key)));
        // The builder opens as a CUSTOMIZER module, maybe later, so the module list is polled. The
        // first module must hold the sent key.
        await(() -> !LauncherService.getInstance().getModules(FeatureFlags.CUSTOMIZER).isEmpty());
        CommandHost builder = (CommandHost) LauncherService.getInstance().getModules(FeatureFlags.CUSTOMIZER).get(0);
        assertEquals(key, ((CompoundOptions) builder.getContext()).getCompoundModel().getKey());
        FxThreads.runAndWaitSafely(() -> builder.getStage().close());

        // ShowDialogAction must open a REFEDITOR module, which is closed again so it does not stay
        // open for later tests.
        window.getInvoker().executeAndWait(new ShowDialogAction());
        await(() -> !LauncherService.getInstance().getModules(FeatureFlags.REFEDITOR).isEmpty());
        FxThreads.runAndWaitSafely(() -> ((CommandHost) LauncherService.getInstance()
            .getModules(FeatureFlags.REFEDITOR).get(0)).getStage().close());
    }

    @Test
    void theExportChoosesItsCompoundsAndName() throws Exception
    {
        // The first two keys go into a mutable HashSet, since the test expects the dialog to leave
        // only one of them in it.
        Set<CompoundKey> keys = new HashSet<>(List.copyOf(ChangeManager.getInstance().getCompoundKeys()).subList(0, 2));
        // show().get() blocks until the dialog closes, so it runs off the test thread. Its name
        // result is collected through the future.
        CompletableFuture<String> name = CompletableFuture.supplyAsync(
            () -> new CompoundSelectDialog(window, "Export", keys).show().get());
        Parent dialog = awaitWindow(UiStrings.compoundSelectDialogTitle$);
        await(() -> !dialog.lookupAll(".check-box").isEmpty());
        // Firing the first check box changes one compound's selection, and after OK the key set
        // must shrink to one.
        FxThreads.runAndWaitSafely(() -> ((javafx.scene.control.CheckBox) dialog.lookup(".check-box")).fire());
        fire(dialog, "OK");
        // The name passed in is returned once OK is pressed, within five seconds.
        assertEquals("Export", name.get(5, TimeUnit.SECONDS));
        assertEquals(1, keys.size());
    }

    @Test
    void aSmartSetListsTheNamesThatContainIne() throws Exception
    {
        window.execute(SmartCompoundAction.createNew(window));
        Parent dialog = awaitWindow(Messages.newSmartCSDialogTitle$);
        // Pressing "+" adds a criterion. Text field 0 then holds the set's name and field 1 the
        // criterion text.
        fire(dialog, "+");
        FxThreads.runAndWaitSafely(() -> {
            List<TextField> fields = dialog.lookupAll(".text-field").stream().map(TextField.class::cast)
                .collect(Collectors.toList());
            fields.get(0).setText("Ines");
            fields.get(1).setText("ine");
        });
        fire(dialog, "OK");
        // The new smart set is selected and must narrow the table to the five names containing
        // "ine".
        await(() -> window.getItemList().getSelectedSet() instanceof SmartCompoundSet);
        await(() -> window.getTable().getItems().size() == 5);
        assertEquals("Ines", window.getItemList().getSelectedSet().getName());
        // the window grew with its criteria: its buttons stayed in view
        assertTrue(ThreadBoundSupplier.getOnFxThread(() -> dialog.getScene().getHeight() >= dialog.prefHeight(-1.0)));
    }

    @Test
    void aSmartSetKeepsTheMatchModeChosenAfterItsCriteria() throws Exception
    {
        // No criterion is added here: the dialog's first two text fields already give the name and
        // the criterion.
        window.execute(SmartCompoundAction.createNew(window));
        Parent dialog = awaitWindow(Messages.newSmartCSDialogTitle$);
        FxThreads.runAndWaitSafely(() -> {
            List<TextField> fields = dialog.lookupAll(".text-field").stream().map(TextField.class::cast)
                .collect(Collectors.toList());
            fields.get(0).setText("Any ine");
            fields.get(1).setText("ine");
            // Match any is chosen after the criteria are typed, and the saved set must keep it, so
            // isMatchAll is false.
            dialog.lookupAll(".radio-button").stream().map(RadioButton.class::cast)
                .filter(radio -> Messages.smartCSDialogMatchAnyText$.equals(radio.getText())).findFirst().get().fire();
        });
        fire(dialog, "OK");
        await(() -> window.getItemList().getSelectedSet() instanceof SmartCompoundSet
            && "Any ine".equals(window.getItemList().getSelectedSet().getName()));
        assertFalse(((SmartCompoundSet) window.getItemList().getSelectedSet()).isMatchAll());
    }

    /** @return the text field of the wizard's current step that shows the given prompt. */
    private static TextField promptedField(AddCompsWizard wizard, String prompt)
    {
        // get() throws if the current step has no text field with that prompt.
        return (TextField) wizard.currentStep().lookupAll(".text-field").stream()
            .filter(node -> prompt.equals(((TextField) node).getPromptText())).findFirst().get();
    }

    /** @return the heading of the wizard's window: its title, the step's number and the step's name. */
    private static String heading(AddCompsWizard wizard)
    {
        // Joins the Text nodes in the TextFlow at the centre of each BorderPane styled
        // dialog-rounded-top, in scene order.
        return ThreadBoundSupplier.getOnFxThread(() -> wizard.getStage().getScene().getRoot()
            .lookupAll(".dialog-rounded-top").stream()
            .filter(node -> node instanceof BorderPane && ((BorderPane) node).getCenter() instanceof TextFlow)
            .flatMap(node -> ((TextFlow) ((BorderPane) node).getCenter()).getChildren().stream())
            .map(node -> ((Text) node).getText()).collect(Collectors.joining()));
    }

    /**
     * Builds the expected heading with the same format string and wizard title, so the two can be
     * compared exactly.
     */
    private static String heading(int step, String name)
    {
        return UiStrings.printf(UiStrings.wizardStepTitleText$, Messages.addCompsWizardTitle$, step, name);
    }

    private static long packCount() throws IOException
    {
        try (Stream<Path> files = Files.list(AppPaths.getLibraryDir()))
        {
            // Counts only the files in the library directory that match the pack format.
            return files.filter(FileFormat.PACK::matches).count();
        }
    }

    @Test
    void theAddCompoundsWizardAddsAPackAsASet(@TempDir Path dir) throws Exception
    {
        ChangeManager library = ChangeManager.getInstance();
        List<CompoundKey> keys = List.copyOf(library.getCompoundKeys());
        Path one = dir.resolve("one.pack");
        Path two = dir.resolve("two.pack");
        // the second pack holds a compound that the library does not
        Compound fresh = library.getCompound(keys.get(1));
        // A new UUID makes this compound's key unknown to the library.
        fresh.setUuid(UUID.randomUUID());
        // Both packs are written inside one change. The && means the second pack is not written if
        // the first fails.
        assertTrue(library.runChange(() -> PackFile.writePack(one, "One", List.of(library.getCompound(keys.get(0))), 1,
            false, null, null) && PackFile.writePack(two, "Two", List.of(fresh), 1, false, null, null), false));
        // The wizard is built on the FX thread with pack one as its starting file, and with no
        // preset keys or sets.
        AddCompsWizard wizard = ThreadBoundSupplier.getOnFxThread(() -> new AddCompsWizard(window, Set.of(),
            Set.of(), one));
        // showAndGetResult blocks, so it runs on its own thread while the test drives the steps.
        new Thread(wizard::showAndGetResult).start();
        awaitWindow(Messages.addCompsWizardTitle$);
        await(wizard::canProceed);
        FxThreads.runAndWaitSafely(() -> promptedField(wizard, Messages.addCompsWizardSetNamePrompt$)
            .setText("Packed"));
        // One step forward leads to the confirm page, step 2.
        FxThreads.runAndWaitSafely(wizard::nextStep);
        assertEquals(heading(2, Messages.addCompsWizardConfirmHeading$), heading(wizard));
        FxThreads.runAndWaitSafely(wizard::nextStep);
        await(wizard::isFinished);
        // The set made from pack one holds only its single compound.
        assertEquals(Set.of(keys.get(0)), ((ListCompoundSet) window.getItemList().getSelectedSet()).getKeys());
        // the library held the pack's compound: none was added
        assertTrue(ThreadBoundSupplier.getOnFxThread(() -> wizard.currentStep().lookup(".text-flow").toString())
            .startsWith(Messages.printf(Messages.pluralize(Messages.addCompsWizardAddedMsg$, true), 0)));

        // Back from the Finish page to other files: reached again, the page adds them and makes the set of them;
        // a compound file that the library already holds is not installed again
        Path held = dir.resolve("held.xcpd");
        try (OutputStream out = Files.newOutputStream(held))
        {
            assertTrue(new CompoundSerializer().write(library.getCompound(keys.get(0)), out));
        }
        // The pack count is recorded before the second run, which must add exactly one pack.
        long packs = packCount();
        // Two steps back from the Finish page return to choosing files and clear the finished
        // state.
        FxThreads.runAndWaitSafely(wizard::previousStep);
        FxThreads.runAndWaitSafely(wizard::previousStep);
        assertEquals(heading(1, Messages.addCompsWizardChooseFilesHeading$), heading(wizard));
        assertFalse(ThreadBoundSupplier.getOnFxThread(wizard::isFinished));
        FxThreads.runAndWaitSafely(() -> {
            FileChooserControl chooser = (FileChooserControl) promptedField(wizard,
                Messages.addCompsWizardChooseFilesPrompt$).getParent();
            // The paths are replaced and an ActionEvent is fired so the chooser passes them on.
            // The wizard's result is polled until it lists all three files.
            chooser.getPaths().setAll(one, two, held);
            chooser.fireEvent(new ActionEvent());
        });
        await(() -> ((CompSetModel) wizard.getResult()).getSourceFiles().equals(Set.of(one, two, held)));
        FxThreads.runAndWaitSafely(wizard::nextStep);
        FxThreads.runAndWaitSafely(wizard::nextStep);
        await(wizard::isFinished);
        // Only one compound is added, the one from pack two. The file of alanine, which the
        // library already holds, is not counted.
        assertTrue(ThreadBoundSupplier.getOnFxThread(() -> wizard.currentStep().lookup(".text-flow").toString())
            .startsWith(Messages.printf(Messages.pluralize(Messages.addCompsWizardAddedMsg$, false), 1)));
        FxThreads.runAndWaitSafely(wizard::closeStage);
        assertTrue(library.isPresent(fresh.getKey()));
        assertEquals(packs + 1, packCount());
        CompoundSet packed = window.getItemList().getSelectedSet();
        assertEquals("Packed", packed.getName());
        // The set keeps the name typed on the first run and holds both compounds.
        assertEquals(Set.of(keys.get(0), fresh.getKey()), ((ListCompoundSet) packed).getKeys());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aNewSetIsFilledRenamedAndUndone() throws Exception
    {
        List<CompoundKey> keys = List.copyOf(ChangeManager.getInstance().getCompoundKeys());
        ListView<Object> sets = window.getItemList();
        // Creating the set puts its list cell into edit mode, so editingIndex identifies the new
        // set.
        window.execute(NewCompoundSetAction.create(window, Set.of(keys.get(0), keys.get(1))));
        await(() -> sets.getEditingIndex() >= 0);
        ListCompoundSet made = (ListCompoundSet) sets.getItems().get(sets.getEditingIndex());

        // an empty name is refused; another is taken, as an undoable rename
        TextFieldListCell<Object> cell = (TextFieldListCell<Object>) sets.lookupAll(".list-cell").stream()
            .filter(node -> ((ListCell<?>) node).isEditing()).findFirst().get();
        // A blank name is committed. The stored set, looked up by UUID, must keep its old name.
        FxThreads.runAndWaitSafely(() -> cell.commitEdit(cell.getConverter().fromString("  ")));
        assertEquals(made.getName(), ChangeManager.getStore().get(made.getUuid()).getName());
        // A commit event carrying a copy named Mine is fired at the set's index, the path a real
        // rename takes.
        FxThreads.runAndWaitSafely(() -> sets.fireEvent(new ListView.EditEvent<>(sets, ListView.editCommitEvent(),
            new ListCompoundSet(made, "Mine"), sets.getItems().indexOf(made))));
        await(() -> "Mine".equals(ChangeManager.getStore().get(made.getUuid()).getName()));

        // The set is read again from the store by UUID, because the rename left a newer object
        // there. Adding a third key must give it three keys.
        window.execute(AddToCompoundSetAction.create(window,
            (ListCompoundSet) ChangeManager.getStore().get(made.getUuid()), Set.of(keys.get(2))));
        await(() -> ((ListCompoundSet) ChangeManager.getStore().get(made.getUuid())).getKeys().size() == 3);
        FxThreads.runAndWaitSafely(() -> sets.getSelectionModel().select(ChangeManager.getStore().get(made.getUuid())));
        assertEquals(3, window.getTable().getItems().size());

        // Undo runs in reverse order. The first undo removes the added key, the next two undo the
        // rename and the creation, and then the set is no longer in the store.
        window.getInvoker().executeAndWait(new UndoRedoCommand(window, true));
        assertEquals(2, ((ListCompoundSet) ChangeManager.getStore().get(made.getUuid())).getKeys().size());
        window.getInvoker().executeAndWait(new UndoRedoCommand(window, true));
        window.getInvoker().executeAndWait(new UndoRedoCommand(window, true));
        assertNull(ChangeManager.getStore().get(made.getUuid()));
    }

    @Test
    void openedPacksJoinTheLibraryAndOthersAreRefused(@TempDir Path dir) throws Exception
    {
        // A file that is not a zip must be refused with a dialog that names it.
        Path notAZip = Files.writeString(dir.resolve("no.pack"), "not a zip");
        window.openFiles(new Path[] { notAZip });
        DialogPane refused = OpenDialogs.await();
        assertTrue(refused.getContentText().contains("no.pack"));
        OpenDialogs.press(refused, "OK");

        ChangeManager library = ChangeManager.getInstance();
        CompoundKey key = library.getCompoundKeys().iterator().next();
        Path pack = dir.resolve("one.pack");
        assertTrue(library.runChange(() -> PackFile.writePack(pack, "One", List.of(library.getCompound(key)), 1,
            false, null, null), false));
        // The library directory is emptied and the manager restarted, so only the import below can
        // bring a compound back.
        try (Stream<Path> files = Files.list(AppPaths.getLibraryDir()))
        {
            for (Path file : files.collect(Collectors.toList()))
            {
                Files.delete(file);
            }
        }
        library.restart();
        await(() -> window.getTable().getItems().isEmpty());

        // Importing the pack must restore exactly its one compound.
        window.getInvoker().executeAndWait(new ImportPacksTask(window, pack));
        await(() -> window.getTable().getItems().size() == 1);
        assertEquals(key, window.getTable().getItems().get(0).getKey());
        // The update from setup runs again after the import, and it must succeed.
        assertTrue(PackUtils.runUpdate(null, null, null));
    }
}
