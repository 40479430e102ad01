package bratenia.ccma.launcher;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.Startup;
import bratenia.ccma.application.actions.ActionRegistry;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.NamedThread;

import java.util.EnumSet;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

/**
 * The Quick Launcher: a window with one button for each module and one for Help. Choosing a module starts it and
 * puts the launcher away until the last module closes; closing the launcher quits the suite.
 */
public class LauncherHost extends CommandHost
{
    /** Must be called on the FX thread. */
    public LauncherHost()
    {
        super(FeatureFlags.LAUNCHER);
        ActionRegistry registry = LauncherService.getInstance().getActionRegistry();
        VBox buttons = new VBox(8);
        buttons.setPadding(new Insets(12));
        buttons.setFillWidth(true);
        // One button per module except the launcher itself, in the enum's declared order, because
        // EnumSet iterates in that order.
        for (FeatureFlags module : EnumSet.complementOf(EnumSet.of(FeatureFlags.LAUNCHER)))
        {
            Button button = createButton(registry.actionFor(module));
            // Put the launcher away after the button's own action has posted the module's launch.
            button.addEventHandler(ActionEvent.ACTION, event -> FxThreads.runLater(getStage()::hide));
            buttons.getChildren().add(button);
        }
        buttons.getChildren().add(createButton(registry.helpAction));
        setContent(buttons);
        getStage().setResizable(false);
        // The preferences are saved off the FX thread. The suite quits, so no launcher comes back once this one hides.
        getStage().setOnCloseRequest(event -> {
            // The exit listener is cleared first, so the exit that follows runs without it.
            setExitListener(null);
            // Startup.exit runs on its own thread, and the close handler returns at once.
            new NamedThread("SuiteExit", () -> Startup.exit(0)).start();
        });
    }

    private static Button createButton(ItemConfigurer action)
    {
        Button button = new Button();
        action.configure(button);
        // With fillWidth on the VBox, an unbounded max width lets every button stretch to the
        // widest one, so all buttons share one width.
        button.setMaxWidth(Double.MAX_VALUE);
        return button;
    }

    /** @return true: only one launcher runs. */
    @Override
    public boolean isBusy()
    {
        return true;
    }
}
