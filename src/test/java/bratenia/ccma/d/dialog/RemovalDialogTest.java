/*
 * Checks that the removal dialog reports a confirmation only for its OK button, and that its check
 * box state comes back either way. RemovalDialog.show runs on a pool thread because it returns
 * only after an answer. The test thread finds the dialog with OpenDialogs.await, presses the
 * answer, and then collects the dialog within five seconds.
 */
package bratenia.ccma.d.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.libman.Messages;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemovalDialogTest
{
    @Test
    void onlyTheRemoveButtonConfirms(@TempDir Path home) throws Exception
    {
        Unlicensed.start(home);
        // Cancel is tried first, then OK, each in a dialog of its own.
        for (String answer : new String[] { Messages.removalDialogCancelButtonText$, Messages.removalDialogOKButtonText$ })
        {
            CompletableFuture<RemovalDialog> shown = CompletableFuture.supplyAsync(
                () -> RemovalDialog.show(null, "Remove it?", "Also its files", "Remove", true, false));
            OpenDialogs.press(OpenDialogs.await(), answer);
            RemovalDialog dialog = shown.get(5, TimeUnit.SECONDS);
            // Only the OK text confirms. Cancel leaves isConfirmed false.
            assertEquals(answer.equals(Messages.removalDialogOKButtonText$), dialog.isConfirmed());
            // Both rounds ask for the check box to start checked, and pressing either button keeps
            // it checked.
            assertTrue(dialog.isChecked());
        }
    }
}
