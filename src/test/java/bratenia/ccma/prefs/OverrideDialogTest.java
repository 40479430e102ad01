/*
 * Checks the dialog that edits preference overrides. When the window shows, a queued FX task types
 * an unknown key and records the first non-empty IconLabel text as the warning. It then replaces
 * the text with a known boolean key and fires the default button. display() returns the edited
 * text as its result, and Prefs.reset applies it, so the boolean reads true.
 */
package bratenia.ccma.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.prefs.panels.OverrideDialog;
import bratenia.ccma.status.IconLabel;

import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor of preferences.override, as the debug key PreferenceOverrideKey shows it. */
class OverrideDialogTest
{
    @Test
    void anUnknownKeyIsReportedAndTheEditedOverridesApply(@TempDir java.nio.file.Path home)
    {
        Unlicensed.start(home);
        OverrideDialog dialog = new OverrideDialog(null, Prefs.getOverrideContent());
        AtomicReference<String> warning = new AtomicReference<>();
        // The edits are queued with runLater from the onShown handler, so they run after the shown
        // event has been handled rather than inside it.
        dialog.getWindow().setOnShown(event -> Platform.runLater(() -> {
            Scene scene = dialog.getWindow().getScene();
            TextArea text = (TextArea) scene.lookup(".text-area");
            text.setText("no.such.pref=1");
            // Read right after the unknown key is typed, while it is still the text; labels with
            // empty text are skipped, and an empty string stands for no warning.
            warning.set(scene.getRoot().lookupAll(".label").stream().filter(IconLabel.class::isInstance)
                .map(label -> ((IconLabel) label).getText()).filter(s -> !s.isEmpty()).findFirst().orElse(""));
            text.setText("platform.debug.mem=true");
            scene.getRoot().lookupAll(".button").stream().map(Button.class::cast).filter(Button::isDefaultButton)
                .findFirst().orElseThrow().fire();
        }));

        String overrides = (String) dialog.display().getResult();
        assertEquals("Unknown preference: no.such.pref", warning.get());
        Prefs.reset(overrides);
        assertTrue(Prefs.getBoolean("platform.debug.mem"));
        Prefs.reset("");
    }
}
