package bratenia.ccma.prefman;

import bratenia.ccma.app.ui.base.BaseWindow;
import bratenia.ccma.app.ui.base.LicenseStateBase;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.application.options.PrefOptions;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.prefs.PrefsController;
import bratenia.ccma.prefs.PrefsStrings;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.WindowEvent;

/**
 * The Preferences module's host. One runs at a time: a second launch hands its mode to this one. It shows one tab
 * per group of preferences, the panels of {@link PrefsController}; Save stores what the panels hold and closes the
 * window, Cancel (or closing the window) lets the changes go.
 */
public class PrefManHost extends HelpHost
{
    /** The panels in the order the window shows them. */
    private static final List<PrefMode> MODES = ImmutableList.of(PrefMode.GENERAL, PrefMode.LIBMAN,
        PrefMode.PROFILER, PrefMode.PROCESSOR, PrefMode.CUSTOMIZER, PrefMode.SIMULATOR, PrefMode.DEBUG);

    private final HelpActions helpActions = new HelpActions(this);
    private final PrefsController controller = new PrefsController();
    private final TabPane tabs = new TabPane();
    private final Map<PrefMode, Tab> tabsByMode = Maps.newEnumMap(PrefMode.class);
    private final Button saveButton = new Button(PrefsStrings.prefsSaveButtonText$);
    private final Button cancelButton = new Button(PrefsStrings.prefsCancelButtonText$);
    private final IconLabel restartLabel = new IconLabel();
    private final PrefManWindow window;
    private PrefMode prefMode = PrefMode.GENERAL;

    /** Must be called on the FX thread. */
    public PrefManHost()
    {
        super(FeatureFlags.PREFMAN);

        for (PrefMode mode : MODES)
        {
            Tab tab = new Tab(title(mode), controller.getPanel(mode));
            tab.setClosable(false);
            tabsByMode.put(mode, tab);
            tabs.getTabs().add(tab);
        }
        window = new PrefManWindow();
        setContent(window);

        saveButton.setDefaultButton(true);
        saveButton.disableProperty().bind(controller.getPanelState().dirtyProperty().not());
        saveButton.setOnAction(event -> save());
        cancelButton.setCancelButton(true);
        cancelButton.setOnAction(event -> {
            controller.cancel();
            getStage().close();
        });
        controller.getPanelState().restartRequiredProperty().addListener((observable, was, required) -> {
            if (required) { restartLabel.setMessage(PrefsStrings.prefsRestartRequiredText$, IconLabel.Status.INFO); }
            else { restartLabel.clear(); }
        });
        getStage().setOnCloseRequest(event -> controller.cancel());
        getStage().addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> window.dispose());
    }

    @Override
    public void setContext(DocumentOptions context)
    {
        super.setContext(context);
        setPrefMode(((PrefOptions) context).getPrefMode());
    }

    /** @param prefMode the preferences to show. */
    public void setPrefMode(PrefMode prefMode)
    {
        this.prefMode = prefMode;
        FxThreads.runLater(() -> tabs.getSelectionModel().select(tabsByMode.get(this.prefMode)));
    }

    /** @return the controller of the window's panels. */
    public PrefsController getController()
    {
        return controller;
    }

    /** @return true: only one Preferences window runs. */
    @Override
    public boolean isBusy()
    {
        return true;
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }

    /**
     * Stores the preferences the panels hold, then, on the command thread, writes them to the user's files and
     * closes the window.
     */
    private void save()
    {
        controller.save();
        execute(new BaseCommand(false, false)
        {
            @Override
            public void run()
            {
                super.run();
                Prefs.saveAll();
                FxThreads.runLater(() -> getStage().close());
            }
        });
    }

    private static String title(PrefMode mode)
    {
        switch (mode)
        {
            case GENERAL:
                return PrefsStrings.prefModeGeneralName$;
            case DEBUG:
                return PrefsStrings.prefModeDebugName$;
            default:
                return FeatureFlags.valueOf(mode.name()).getDisplayName();
        }
    }

    /** The window's content: the tabs over the buttons; it fits its widest panel and keeps its geometry. */
    private final class PrefManWindow extends BaseWindow
    {
        PrefManWindow()
        {
            super(FeatureFlags.PREFMAN, new LicenseStateBase() {}, null);

            Region spacer = new Region();
            HBox.setHgrow(spacer, Priority.ALWAYS);
            HBox bottom = new HBox(Sizes.em(0.5), restartLabel, spacer, cancelButton, saveButton);
            bottom.setAlignment(Pos.CENTER_LEFT);
            bottom.setPadding(new Insets(Sizes.em(0.5)));
            getContentHolder().setContent(tabs);
            // the buttons stay in view below the scrolled panels
            getChildren().setAll(new BorderPane(getContentHolder(), null, null, bottom, null));
            sizeToScene();
            loadGeometry("prefman.window.geometry");
            setSaveGeometry(true);
        }
    }
}
