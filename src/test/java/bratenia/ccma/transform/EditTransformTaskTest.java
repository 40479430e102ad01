/*
 * Opens a customizer window with Windows.launch, fills it with a random compound, and edits the
 * transform bounds of cluster 0 through the dialog of EditTransformTask. The dialog is found by
 * polling the FX windows for its title, and its text field is set on the FX thread. A bound that
 * does not parse disables OK; a valid one is confirmed. The test then lets the document's queue
 * drain before checking alpha, the unchanged beta, and the undo. The stage is closed in finally,
 * even when an assertion fails.
 */
package bratenia.ccma.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.Windows;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.random.RandomCompoundTask;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.expression.Expression;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A random compound, whose transform window is edited undoably; a bound that does not parse is refused. */
class EditTransformTaskTest
{
    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
    }

    @Test
    void aRandomCompoundsTransformIsEditedAndUndone() throws Exception
    {
        Document document = Windows.launch(null);
        try
        {
            Windows.run(document, new RandomCompoundTask(document));
            Compound compound = document.getState().getCompound();
            // The compound is random, so this guards that it has at least two clusters and that
            // cluster 0 has at least two peaks.
            assertTrue(compound.getClusterCount() >= 2 && compound.getPeakCount(0) >= 2);
            // Beta is kept to show the edit leaves the upper bound alone.
            Expression upper = compound.getClusterBeta(0);

            // Cluster 0 is selected before the task is created, and the assertions then read
            // cluster 0.
            document.getState().setSelectedClusters(Set.of(0));
            document.execute(EditTransformTask.create(document));
            List<Node> nodes = dialogNodes();
            // The first text field of the dialog is taken as the lower bound.
            TextField lower = (TextField) nodes.stream().filter(TextField.class::isInstance).findFirst().get();
            Button ok = (Button) nodes.stream().filter(n -> n instanceof Button
                && ButtonType.OK.getText().equals(((Button) n).getText())).findFirst().get();
            // "1 +" does not parse, so OK must be disabled.
            FxThreads.runAndWaitSafely(() -> lower.setText("1 +"));
            assertTrue(ok.isDisabled());
            FxThreads.runAndWaitSafely(() -> lower.setText("0.5"));
            Windows.confirm(UiStrings.editTransformDialogTitle$);
            // the edit task, then the transform it queues
            Windows.run(document, new BaseCommand(false, false));
            Windows.run(document, new BaseCommand(false, false));
            // Alpha now holds the parsed 0.5 and beta is unchanged.
            assertEquals(Expression.parse("0.5"), compound.getClusterAlpha(0));
            assertEquals(upper, compound.getClusterBeta(0));

            document.getInvoker().undo();
            // After undo, the lower bound of cluster 0 is 0.0 again.
            assertEquals(0.0, compound.getClusterBounds(0).lowerBound(), 1e-9);
        }
        finally
        {
            FxThreads.runAndWaitSafely(() -> document.getStage().close());
        }
    }

    /** @return the controls of the transform dialog, once it shows. */
    private static List<Node> dialogNodes() throws InterruptedException
    {
        // Looks for the dialog every 50 ms, at most 100 times (5 s), before failing with an
        // AssertionError.
        for (int i = 0; i < 100; i++)
        {
            List<Node> nodes = ThreadBoundSupplier.getOnFxThread(() -> Window.getWindows().stream()
                .filter(w -> w.isShowing() && UiStrings.editTransformDialogTitle$.equals(((Stage) w).getTitle()))
                .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream()).collect(Collectors.toList()));
            if (!nodes.isEmpty())
            {
                return nodes;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no transform dialog");
    }
}
