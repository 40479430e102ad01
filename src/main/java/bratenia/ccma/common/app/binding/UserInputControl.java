package bratenia.ccma.common.app.binding;

import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.Sets;

import java.util.Set;

import javafx.stage.Window;

/**
 * Turns user input to a window off while any reason for it is present, and on again when the last is gone.
 */
public final class UserInputControl
{
    private final Window window;
    private final Set<String> disablers = Sets.newHashSet();

    /** @param window the window whose content is controlled. */
    public UserInputControl(Window window)
    {
        this.window = window;
    }

    /** @return true while no reason disables user input. */
    public synchronized boolean isUserInputEnabled()
    {
        return disablers.isEmpty();
    }

    /** @param reason a reason to turn user input off, kept until {@link #enableUserInput(String)} removes it. */
    public synchronized void disableUserInput(String reason)
    {
        disablers.add(reason);
        update();
    }

    /** @param reason a reason given to {@link #disableUserInput(String)}. */
    public synchronized void enableUserInput(String reason)
    {
        disablers.remove(reason);
        update();
    }

    private void update()
    {
        boolean enabled = disablers.isEmpty();
        FxThreads.runLater(() -> {
            if (window.getScene() != null)
            {
                window.getScene().getRoot().setDisable(!enabled);
            }
        });
    }
}
