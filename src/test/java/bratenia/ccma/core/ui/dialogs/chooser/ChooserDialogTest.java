/*
 * Shows a ChooserDialog subclass and answers it from the FX queue once its window is shown,
 * checking the result and the cancelled flag. Pressing OK gives the fixed name, and hiding the
 * window without a button gives null and counts as cancelled.
 */
package bratenia.ccma.core.ui.dialogs.chooser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.JavaFX;

import javafx.application.Platform;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A choice made in a dialog shown from a command thread, as the modules show theirs. */
@Timeout(10)
class ChooserDialogTest
{
    /** Chooses a fixed name; no dialog of the suite compiles on its own yet. */
    private static final class NameDialog extends ChooserDialog<String>
    {
        NameDialog()
        {
            super(null, "Name", null, true, true);
        }

        @Override
        protected Region createContent()
        {
            return new Label("Use the name \"Ada\"?");
        }

        @Override
        protected void onButtonPressed(ButtonBase button)
        {
            // Only the OK button sets a result, so any other way of closing leaves it null.
            if (button == getOkButton())
            {
                setResult("Ada");
            }
            // The base class still handles the press after the result is set.
            super.onButtonPressed(button);
        }
    }

    @BeforeAll
    static void startToolkit()
    {
        JavaFX.initialize();
    }

    @Test
    void okGivesTheResult()
    {
        NameDialog dialog = new NameDialog();
        // The press is queued with runLater from the shown handler, so it happens after display
        // has shown the window and is waiting.
        dialog.getWindow().setOnShown(event -> Platform.runLater(() -> dialog.getOkButton().fire()));

        // display returns once the window closes, and gives back the dialog so its result can be
        // read.
        assertEquals("Ada", dialog.display().getResult());
        assertFalse(dialog.isCancelled());
        assertFalse(dialog.getWindow().isShowing());
    }

    @Test
    void closingTheWindowWithoutAButtonCancels()
    {
        NameDialog dialog = new NameDialog();
        // Hiding the window directly bypasses onButtonPressed, so no result is set.
        dialog.getWindow().setOnShown(event -> Platform.runLater(() -> dialog.getWindow().hide()));

        assertNull(dialog.display().getResult());
        assertTrue(dialog.isCancelled());
    }
}
