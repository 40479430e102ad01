/*
 * Drives the Profiler's compound table through its real window on the bundled sample. The tests
 * cover sorting, copying a cell, select-all, remembered selections, the column chooser, the quick
 * filter and the Filter by Location dialog. One window and one table are shared by all tests, so
 * state a test leaves behind is seen by the tests after it; the location test clears its filter
 * text at the end. JavaFX nodes are read and changed on the FX thread only, through
 * runAndWaitSafely or getOnFxThread. await polls a condition there before asserting it, and menu
 * items, dialogs, buttons and cells are found by their text or style class.
 */
package bratenia.ccma.profiler.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs.groups.MiscPrefs;
import bratenia.ccma.compoundtable.cell.DecoratedTableCell;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.h.a.location.LocationFilterPane;
import bratenia.ccma.h.comptable.columns.CompTableColumn;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.status.IconLabel;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Profiler's compound table, its columns and filters, in the window started on the sample. */
class CompTableTest
{
    /**
     * Set once in open and shared by every test.
     */
    private static AppController window;
    private static CompTable table;

    @BeforeAll
    static void open(@TempDir Path home) throws Exception
    {
        Unlicensed.start(home);
        Files.createDirectories(AppPaths.getLibraryDir());
        ChangeManager.getInstance().restart();
        assertTrue(PackUtils.runUpdate(null, null, null));
        window = ThreadBoundSupplier.getOnFxThread(AppController::new);
        table = window.getCompTable();
        // The window is activated and must show table cells before the sample is set as its
        // context.
        FxThreads.runAndWaitSafely(window::activate);
        await(() -> !table.lookupAll(".table-cell").isEmpty());
        FxThreads.runAndWaitSafely(() -> window.setContext(
            new CnxOptions(Paths.get("src/main/resources/Samples/profiler.cnx").toAbsolutePath())));
        // the maximum concentrations, computed after the document showed, reach the cells
        await(() -> window.getProjectState().isLoaded()
            && cells(CompTableColumn.MAXIMUM_CONC).allMatch(cell -> cell.getDisplayText().matches("\\d\\.\\d{4}")));
    }

    /**
     * Polls the condition on the FX thread every 50 ms, at most 100 times (about five seconds). It
     * then asserts once more, so a timeout fails the test with an assertion.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 100 && !ThreadBoundSupplier.getOnFxThread(condition::getAsBoolean); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(ThreadBoundSupplier.getOnFxThread(condition::getAsBoolean));
    }

    /**
     * Fires the first menu item at any depth whose text equals the given text. It reads the menu
     * bar from the top of a BorderPane root, and get() throws if no item matches.
     */
    private static void menu(String text)
    {
        FxThreads.runAndWaitSafely(() -> items(((MenuBar) ((BorderPane) window.getStage().getScene().getRoot())
            .getTop()).getMenus()).filter(item -> text.equals(item.getText())).findFirst().get().fire());
    }

    /**
     * Flattens menus recursively: a Menu contributes its own items, searched in turn, and any
     * other item is kept. A Menu itself is never returned, so submenu titles cannot be fired.
     */
    private static Stream<MenuItem> items(List<? extends MenuItem> items)
    {
        return items.stream().flatMap(item -> item instanceof Menu ? items(((Menu) item).getItems()) : Stream.of(item));
    }

    /** @return the root of the dialog of the given title, once it shows */
    private static Parent dialog(String title) throws InterruptedException
    {
        // Waits for a showing stage with that title, casting each window to Stage to read its
        // title, then returns that stage's scene root.
        await(() -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && title.equals(((Stage) w).getTitle())));
        return ThreadBoundSupplier.getOnFxThread(() -> Window.getWindows().stream()
            .filter(w -> w.isShowing() && title.equals(((Stage) w).getTitle())).findFirst().get().getScene().getRoot());
    }

    private static Button button(Parent root, String text)
    {
        // Returns the first node with the .button style class under the root whose text matches;
        // get() throws if none does.
        return ThreadBoundSupplier.getOnFxThread(() -> root.lookupAll(".button").stream().map(Button.class::cast)
            .filter(button -> text.equals(button.getText())).findFirst().get());
    }

    /**
     * The list is read on the FX thread, the thread on which the table's item and selection lists
     * change.
     */
    private static List<String> names(List<ChosenFile> rows)
    {
        return ThreadBoundSupplier.getOnFxThread(() -> rows.stream().map(ChosenFile::getName)
            .collect(Collectors.toList()));
    }

    /**
     * Keeps only cells of the table's column for the given enum value whose row holds an item, so
     * empty rows are skipped. Every .table-cell node is cast to DecoratedTableCell.
     */
    private static Stream<DecoratedTableCell<?, ?>> cells(CompTableColumn column)
    {
        return table.lookupAll(".table-cell").stream()
            .<DecoratedTableCell<?, ?>>map(node -> (DecoratedTableCell<?, ?>) node)
            .filter(cell -> cell.getTableColumn() == table.getColumn(column) && cell.getTableRow().getItem() != null);
    }

    /**
     * Returns the first cell of the column whose row holds a ChosenFile of that name, or null
     * while none is laid out, which lets await wait for it.
     */
    private static DecoratedTableCell<?, ?> cell(CompTableColumn column, String name)
    {
        return cells(column).filter(cell -> name.equals(((ChosenFile) cell.getTableRow().getItem()).getName()))
            .findFirst().orElse(null);
    }

    @Test
    void theCellsAreFormattedSortedAndCopied() throws Exception
    {
        // Sorting by the Concentration column must put Formate first.
        FxThreads.runAndWaitSafely(() -> table.getSortOrder().setAll(table.getColumn(CompTableColumn.CONCENTRATION)));
        assertEquals("Formate", names(table.getItems()).get(0));

        FxThreads.runAndWaitSafely(() -> table.getSelectionModel().clearAndSelect(0));
        await(() -> cell(CompTableColumn.CONCENTRATION, "Formate") != null);
        FxThreads.runAndWaitSafely(() -> {
            final DecoratedTableCell<?, ?> cell = cell(CompTableColumn.CONCENTRATION, "Formate");
            // The context menu is shown and hidden once, then its last item is fired. That copy
            // must put the cell's text, 0.2000, on the system clipboard.
            cell.getContextMenu().show(cell, 0.0, 0.0);
            cell.getContextMenu().hide();
            cell.getContextMenu().getItems().get(cell.getContextMenu().getItems().size() - 1).fire();
        });
        assertEquals("0.2000", ThreadBoundSupplier.getOnFxThread(() -> Clipboard.getSystemClipboard().getString()));
    }

    @Test
    void shortcutASelectsAllRows() throws Exception
    {
        // A key press of A with the second flag true, which is control in KeyEvent's shift,
        // control, alt, meta order. It must select all 10 compounds of the sample.
        FxThreads.runAndWaitSafely(() -> table.fireEvent(
            new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.A, false, true, false, false)));
        await(() -> window.getProjectState().getSelection().size() == 10);
    }

    @Test
    void aRememberedSelectionIsRestored() throws Exception
    {
        FxThreads.runAndWaitSafely(() -> {
            table.getSelectionModel().clearSelection();
            table.getSelectionModel().selectIndices(1, 2);
        });
        // The names of rows 1 and 2 are recorded before Remember Selection, to compare after
        // restoring.
        final List<String> remembered = names(table.getSelectionModel().getSelectedItems());
        menu("Remember Selection");
        // Remember Selection writes a file; the test waits for it before moving the selection to
        // row 5.
        await(() -> Files.exists(AppPaths.getRememberedSelectionPath()));
        FxThreads.runAndWaitSafely(() -> table.getSelectionModel().clearAndSelect(5));
        menu("Restore Selection");
        await(() -> names(table.getSelectionModel().getSelectedItems()).equals(remembered));
        // The status bar's first child must report the two restored compounds.
        await(() -> "2 remembered compounds were selected."
            .equals(((Label) window.getStatusBar().getChildren().get(0)).getText()));
    }

    @Test
    void aColumnChosenInTheDialogShowsAndIsKept() throws Exception
    {
        // Ticking Area (a.u.) and pressing OK must show the column and store it in the
        // COMPOUND_TABLE_COLUMNS preference, which then contains area=.
        menu("Change Columns...");
        final Parent chooser = dialog("Choose Columns");
        FxThreads.runAndWaitSafely(() -> chooser.lookupAll(".check-box").stream().map(CheckBox.class::cast)
            .filter(box -> box.getText().equals("Area (a.u.)")).findFirst().get().fire());
        FxThreads.runAndWaitSafely(button(chooser, "OK")::fire);
        await(() -> table.getColumn(CompTableColumn.AREA).isVisible());
        await(() -> Prefs.getString(MiscPrefs.COMPOUND_TABLE_COLUMNS).contains("area="));
    }

    @Test
    void theQuickFilterNarrowsByNameAndLocationUntilEsc() throws Exception
    {
        final LocationFilterPane field = window.getFilterContext();
        // Typing ine leaves 5 of the 10 rows, and the label first among the field's parent's
        // children reports that count.
        FxThreads.runAndWaitSafely(() -> field.setText("ine"));
        assertEquals(5, table.getItems().size());
        await(() -> ((IconLabel) ((Parent) field.getParent()).getChildrenUnmodifiable().get(0)).getText()
            .equals("5 compounds match"));
        // Text starting with @ filters by location, and the range 1.2 to 1.4 leaves only Lactate.
        FxThreads.runAndWaitSafely(() -> field.setText("@1.2 to 1.4"));
        assertEquals(List.of("Lactate"), names(table.getItems()));

        // Esc brings back all 10 rows.
        FxThreads.runAndWaitSafely(() -> field.fireEvent(
            new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false)));
        assertEquals(10, table.getItems().size());
    }

    @Test
    void filterByLocationRefusesTextAndSelectsTheHighestRowOfARange() throws Exception
    {
        // Max. Conc. is hidden first, so the dialog's offer to show it again can be checked at the
        // end.
        FxThreads.runAndWaitSafely(() -> table.getColumn(CompTableColumn.MAXIMUM_CONC).setVisible(false));
        menu("Filter by Location...");
        final Parent filter = dialog("Filter by Location");
        final Button ok = button(filter, "OK");
        // The range field is taken to be the first enabled text field in the dialog.
        final TextField range = ThreadBoundSupplier.getOnFxThread(() -> (TextField) filter.lookupAll(".text-field")
            .stream().filter(node -> !node.isDisabled()).findFirst().get());
        // OK stays disabled while the field is empty and while it holds abc.
        assertTrue(ok.isDisabled());
        FxThreads.runAndWaitSafely(() -> range.setText("abc"));
        assertTrue(ok.isDisabled());
        // the error names the text the field holds
        FxThreads.runAndWaitSafely(() -> range.setText("3.0 3.1"));
        assertTrue(ThreadBoundSupplier.getOnFxThread(() -> filter.lookupAll(".label").stream()
            .filter(IconLabel.class::isInstance).anyMatch(label -> ((IconLabel) label).getText().contains("3.0 3.1"))));
        // 3.2 to 3.6 is accepted and enables OK.
        FxThreads.runAndWaitSafely(() -> range.setText("3.2 to 3.6"));
        assertFalse(ok.isDisabled());
        FxThreads.runAndWaitSafely(ok::fire);

        // Pressing OK puts the same range, with a leading @, into the quick filter, leaving 4
        // rows, and Glucose ends up selected.
        await(() -> "@3.2 to 3.6".equals(window.getFilterContext().getText()) && table.getItems().size() == 4);
        await(() -> names(table.getSelectionModel().getSelectedItems()).equals(List.of("Glucose")));
        // the hidden Max. Conc. column is offered
        OpenDialogs.press(OpenDialogs.await(), "Yes");
        // After the Yes answer, the column shows again. The filter text is then cleared, so the
        // table is left unfiltered for any test that follows.
        await(() -> table.getColumn(CompTableColumn.MAXIMUM_CONC).isVisible());
        FxThreads.runAndWaitSafely(() -> window.getFilterContext().setText(""));
    }
}
