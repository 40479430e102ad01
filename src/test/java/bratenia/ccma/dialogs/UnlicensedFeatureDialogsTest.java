package bratenia.ccma.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.application.JavaFX;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.prefs.Prefs;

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
        JavaFX.initialize();
        try
        {
            Activation.getInstance();
        }
        catch (IllegalStateException notYet)
        {
            System.setProperty("user.home", home.toString());
            try
            {
                Prefs.init();
            }
            catch (IllegalStateException alreadyLoaded)
            {
                // Another test loaded the preferences.
            }
            Activation.initialize();
        }
    }

    @Test
    void theTextFollowsWhetherTheSuiteRunsUnlicensed() throws Exception
    {
        Thread shower = new Thread(() -> UnlicensedFeatureDialogs.showUnlicensedFeature(null));
        shower.start();
        DialogPane dialog = OpenDialogs.await();

        boolean unlicensed = Activation.getInstance().isUnlicensed();
        assertEquals(UiStrings.printf(UiStrings.pluralize(UiStrings.unlicensedFeatureDialogText$, unlicensed),
            BuildInfo.productName(), "http://www.vendor.example/buy"), dialog.getContentText());
        assertEquals(UiStrings.pluralize(UiStrings.unlicensedFeatureDialogTitle$, unlicensed),
            ((javafx.stage.Stage) dialog.getScene().getWindow()).getTitle());

        OpenDialogs.press(dialog, ButtonType.OK.getText());
        shower.join(5000);
    }
}
