/*
 * Checks that the unlicensed-feature dialog's text and title take the form that matches the
 * session's licence state. showUnlicensedFeature returns only once the dialog is answered, so it
 * runs on a thread of its own while the test thread finds the dialog, compares its strings and
 * presses OK.
 */
package bratenia.ccma.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.activation.Activation;

import java.nio.file.Path;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The purchase text has a form for a licence that lacks the feature and one for the unlicensed edition. */
class UnlicensedFeatureDialogsTest
{
    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
    }

    @Test
    void theTextFollowsWhetherTheSuiteRunsUnlicensed() throws Exception
    {
        // No owner window is given.
        Thread shower = new Thread(() -> UnlicensedFeatureDialogs.showUnlicensedFeature(null));
        shower.start();
        DialogPane dialog = OpenDialogs.await();

        boolean unlicensed = Activation.getInstance().isUnlicensed();
        // The text is the template picked by pluralize, with the product name and the purchase
        // address filled in by printf.
        assertEquals(UiStrings.printf(UiStrings.pluralize(UiStrings.unlicensedFeatureDialogText$, unlicensed),
            BuildInfo.productName(), "http://www.vendor.example/buy"), dialog.getContentText());
        assertEquals(UiStrings.pluralize(UiStrings.unlicensedFeatureDialogTitle$, unlicensed),
            ((javafx.stage.Stage) dialog.getScene().getWindow()).getTitle());

        OpenDialogs.press(dialog, ButtonType.OK.getText());
        // The wait is bounded so that a dialog that fails to close cannot hang the suite.
        shower.join(5000);
    }
}
