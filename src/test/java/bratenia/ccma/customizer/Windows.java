package bratenia.ccma.customizer;

import static org.junit.jupiter.api.Assertions.fail;

import bratenia.ccma.application.options.CompoundOptions;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.util.Optional;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;
import javafx.stage.Window;

/** Test helper: Compound Builder windows, their commands and their dialogs. */
public final class Windows
{
    private Windows()
    {
    }

    /** @return a new window that has run the open task of the options (null for a new compound). */
    public static Document launch(CompoundOptions options)
    {
        // The window is built on the FX thread and given its context there, before any command is
        // queued.
        Document document = ThreadBoundSupplier.getOnFxThread(Document::new);
        FxThreads.runAndWaitSafely(() -> document.setContext(options));
        // An empty command, so the open task queued before it has also run when this returns.
        run(document, new BaseCommand(false, false));
        return document;
    }

    /** Runs a command in the window and waits for it and for the commands queued before it. */
    public static void run(Document document, Command command)
    {
        document.getInvoker().executeAndWait(command);
    }

    /** Presses the button of the given text in the dialog of the given title, once it shows within five seconds. */
    public static void press(String title, String button) throws InterruptedException
    {
        // 100 tries 50 ms apart give the five seconds.
        for (int i = 0; i < 100; i++)
        {
            // Read on the FX thread. Only showing stages of exactly that title are searched, and
            // the first button of that text found is pressed.
            Optional<Button> found = ThreadBoundSupplier.getOnFxThread(() -> Window.getWindows().stream()
                .filter(w -> w.isShowing() && w instanceof Stage && title.equals(((Stage) w).getTitle()))
                .flatMap(w -> w.getScene().getRoot().lookupAll(".button").stream())
                .map(Button.class::cast).filter(b -> button.equals(b.getText())).findFirst());
            if (found.isPresent())
            {
                FxThreads.runAndWaitSafely(found.get()::fire);
                return;
            }
            Thread.sleep(50);
        }
        // fail throws, so reaching here fails the test.
        fail("no dialog " + title);
    }

    /** Confirms the dialog of the given title. */
    public static void confirm(String title) throws InterruptedException
    {
        // Uses the text of ButtonType.OK, so it matches a dialog's standard OK button.
        press(title, ButtonType.OK.getText());
    }
}
