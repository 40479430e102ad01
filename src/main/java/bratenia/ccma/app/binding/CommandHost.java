package bratenia.ccma.app.binding;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.debugkeys.DebugKeyHandler;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.common.app.binding.UserInputControl;
import bratenia.ccma.dialogs.StandardErrorHandler;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.command.CommandInvoker;
import bratenia.utils.fxthread.BusyTracker;
import bratenia.utils.fxthread.FxThreads;

import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * The base of every module: it owns the module's window and the command thread that runs the module's work.
 * The window closes the module: the launcher service is told through the exit listener.
 */
public abstract class CommandHost implements LaunchableModule
{
    private final FeatureFlags featureFlags;
    private final ParentWindow window = new ParentWindow();
    private final CommandInvoker invoker;
    private final UserInputControl userInputControl = new UserInputControl(window);
    private final BusyTracker tracker = new BusyTracker()
    {
        @Override
        public void onActiveChanged(boolean active)
        {
            FxThreads.runLater(() -> {
                if (window.getScene() != null)
                {
                    window.getScene().setCursor(active ? Cursor.WAIT : Cursor.DEFAULT);
                }
            });
        }
    };
    private Runnable exitListener;
    private DocumentOptions context;

    /**
     * Must be called on the FX thread.
     *
     * @param featureFlags the module this host runs.
     */
    protected CommandHost(FeatureFlags featureFlags)
    {
        this.featureFlags = featureFlags;
        this.invoker = new CommandInvoker(featureFlags.getDisplayName(), new StandardErrorHandler(this));
        window.setTitle(featureFlags.getDisplayName());
        window.setOnHidden(event -> {
            invoker.stop();
            if (exitListener != null)
            {
                exitListener.run();
            }
        });
    }

    /**
     * Shows the module's content in its window.
     *
     * @param content the root of the window's scene.
     */
    protected void setContent(Parent content)
    {
        Scene scene = new Scene(content);
        if (Activation.getInstance().canDebug())
        {
            DebugKeyHandler.install(scene);
        }
        window.setScene(scene);
    }

    @Override
    public FeatureFlags getType()
    {
        return featureFlags;
    }

    /** @return the module this host runs. */
    public FeatureFlags getFeatureFlags()
    {
        return featureFlags;
    }

    @Override
    public void setExitListener(Runnable endHandler)
    {
        this.exitListener = endHandler;
    }

    @Override
    public void setContext(DocumentOptions context)
    {
        this.context = context;
    }

    /** @return the options the module was launched with, or null. */
    public DocumentOptions getContext()
    {
        return context;
    }

    /** Shows the module's window and brings it to the front. Must be called on the FX thread. */
    @Override
    public void activate()
    {
        window.show();
        window.toFront();
    }

    /** @return true while the module tracks work in progress. */
    @Override
    public boolean isBusy()
    {
        return tracker.isActive();
    }

    @Override
    public ParentWindow getStage()
    {
        return window;
    }

    /** @return the module's window, the owner of its dialogs. */
    public ParentWindow getParentWindow()
    {
        return window;
    }

    /** @return the module's window. */
    public AppWindows getWindow()
    {
        return window;
    }

    /** @param command work to run on the module's command thread. */
    public void execute(Command command)
    {
        invoker.execute(command);
    }

    /**
     * Closes the module's window once the given dialog, which asks about the document's unsaved changes, ends
     * without being cancelled. The dialog runs on the command thread.
     *
     * @param dialog the dialog.
     */
    protected void closeAfter(Command dialog)
    {
        execute(new BaseCommand(false, false)
        {
            @Override
            public void run()
            {
                super.run();
                dialog.run();
                if (!dialog.isSilent())
                {
                    FxThreads.runLater(() -> getStage().close());
                }
            }
        });
    }

    /** @return the module's command thread. */
    public CommandInvoker getInvoker()
    {
        return invoker;
    }

    /** @return the tracker of the module's work in progress. */
    public BusyTracker getTracker()
    {
        return tracker;
    }

    /** @return the switch of user input to the module's window. */
    public UserInputControl getUserInputControl()
    {
        return userInputControl;
    }

    private final EventBus eventBus = new EventBus();

    /** @return the module's event bus, which tracks the user actions in progress. */
    public EventBus getEventBus()
    {
        return eventBus;
    }
}
