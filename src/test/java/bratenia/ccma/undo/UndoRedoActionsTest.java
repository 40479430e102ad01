/*
 * Checks that the Edit menu of the licence manager window follows the undo history. With nothing
 * done, Undo and Redo carry their plain names and Undo is disabled. After a licensee change they
 * name that change, and firing them moves the licensee back and forth. The labels change some time
 * after each step, so every check goes through awaitLabels, which polls the item texts on the FX
 * thread.
 */
package bratenia.ccma.undo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.Messages;
import bratenia.ccma.undo2.LicenseeCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Edit menu's Undo and Redo name the edit they would take back or do again, and do it. */
class UndoRedoActionsTest
{
    @BeforeAll
    static void start(@TempDir Path home)
    {
        // One unlicensed start in a temporary home serves the whole class.
        Unlicensed.start(home);
    }

    @Test
    void theLabelsFollowTheHistory() throws InterruptedException
    {
        // The context and its window are created on the FX thread.
        LicenseManagerContext context = ThreadBoundSupplier.getOnFxThread(LicenseManagerContext::new);
        MenuItem undo = editItem(context, 0);
        MenuItem redo = editItem(context, 1);
        awaitLabels(undo, UiStrings.undoRedoUndoActionName$, redo, UiStrings.undoRedoRedoActionName$);
        assertTrue(undo.isDisable());

        context.getInvoker().executeAndWait(new LicenseeCommand(context, "Acme Labs"));
        awaitLabels(undo, Messages.changeLicenseeUndoMenuName$, redo, UiStrings.undoRedoRedoActionName$);
        assertFalse(undo.isDisable());
        assertTrue(redo.isDisable());

        FxThreads.runAndWaitSafely(undo::fire);
        awaitLabels(undo, UiStrings.undoRedoUndoActionName$, redo, Messages.changeLicenseeRedoMenuName$);
        // Undo is expected to clear the licensee again.
        assertEquals("", context.getLicenseState().getLicensee());

        FxThreads.runAndWaitSafely(redo::fire);
        awaitLabels(undo, Messages.changeLicenseeUndoMenuName$, redo, UiStrings.undoRedoRedoActionName$);
        assertEquals("Acme Labs", context.getLicenseState().getLicensee());
        FxThreads.runAndWaitSafely(() -> context.getStage().close());
    }

    /**
     * Undo and Redo are items 0 and 1 of the first menu in the bar at the top of the window's
     * BorderPane root. The items are looked up on the FX thread.
     */
    private static MenuItem editItem(LicenseManagerContext context, int index)
    {
        return ThreadBoundSupplier.getOnFxThread(() -> ((MenuBar) ((BorderPane) context.getStage().getScene()
            .getRoot()).getTop()).getMenus().get(0).getItems().get(index));
    }

    /** Waits up to five seconds for the two items to show the given texts. */
    private static void awaitLabels(MenuItem undo, String undoText, MenuItem redo, String redoText)
        throws InterruptedException
    {
        List<String> expected = List.of(undoText, redoText);
        List<String> shown = null;
        // The loop runs at least once, because shown starts as null. After about five seconds it
        // stops, and the assertion reports the last texts it saw.
        for (int i = 0; i < 100 && !expected.equals(shown); i++)
        {
            Thread.sleep(50);
            shown = ThreadBoundSupplier.getOnFxThread(() -> List.of(undo, redo).stream().map(MenuItem::getText)
                .collect(Collectors.toList()));
        }
        assertEquals(expected, shown);
    }
}
