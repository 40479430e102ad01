package bratenia.ccma.dialogs;

import static org.junit.jupiter.api.Assertions.fail;

import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

/** Finds and answers the message dialogs that the code under test shows. */
public final class OpenDialogs
{
    private OpenDialogs()
    {
    }

    /** @return the panes of the dialogs showing now. */
    public static List<DialogPane> showing()
    {
        // Read on the FX thread. Only showing windows whose scene root is a DialogPane count;
        // other stages are left out.
        return ThreadBoundSupplier.getOnFxThread(() -> Window.getWindows().stream()
            .filter(Window::isShowing)
            .map(Window::getScene)
            .filter(scene -> scene != null && scene.getRoot() instanceof DialogPane)
            .map(Scene::getRoot)
            .map(DialogPane.class::cast)
            .collect(Collectors.toList()));
    }

    /** @return the pane of the first dialog that shows within five seconds. */
    public static DialogPane await() throws InterruptedException
    {
        // 100 tries 50 ms apart give the five seconds.
        for (int i = 0; i < 100; i++)
        {
            List<DialogPane> panes = showing();
            if (!panes.isEmpty())
            {
                // With several showing, the first in the window list is taken.
                return panes.get(0);
            }
            Thread.sleep(50);
        }
        // fail always throws; its return type only lets it stand as the return value.
        return fail("no dialog was shown");
    }

    /** Presses the button of the given text. */
    public static void press(DialogPane pane, String text)
    {
        // A text that no button type of the pane has presses nothing and raises no error.
        FxThreads.runAndWaitSafely(() -> pane.getButtonTypes().stream()
            .filter(type -> type.getText().equals(text))
            .findFirst()
            .ifPresent(type -> ((Button) pane.lookupButton(type)).fire()));
    }
}
