package bratenia.ccma.processor;

import bratenia.ccma.a.c.c.zoom.ZoomSubmenu;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.app.ui.base.LicenseStateBase;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.options.OpenFileOptions;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.ccma.core.app.status.StatusBar;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.control.commands.ExitCommand;
import bratenia.ccma.profiler.control.commands.file.OpenCommand;
import bratenia.ccma.profiler.control.commands.file.SaveCommand;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.ui.control.menu.DisablePropagatingMenu;
import bratenia.ccma.ui.control.menu.MnemonicMenuItem;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.fx.util.config.ItemConfigurerBuilder;
import bratenia.utils.fxthread.BusyTracker;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.layout.BorderPane;
import javafx.stage.WindowEvent;

/**
 * The Processor module's host and window. Its document is a {@link ProjectState}: a CNX, opened or imported from a
 * spectrometer's file, whose spectrum the chart shows. It saves the processed spectrum as a CNX.
 */
public class ProcessorHost extends HelpHost implements DialogOwner, Chart
{
    private final HelpActions helpActions = new HelpActions(this);
    private final ProjectState state = new ProjectState();
    private final StatusBar statusBar = new StatusBar();
    private final ChartPane chartPane;
    private final StateListener documentListener = key -> onDocumentChanged(key);
    private boolean started = false;

    private final ItemConfigurer openAction = ItemConfigurerBuilder.create()
        .name(ProfilerMessages.openSpectrumOpenActionName$).icon("/graphics/icons/common/24x24/open.png")
        .hotKey(ProfilerMessages.openSpectrumOpenActionHotKey$)
        .onAction(e -> execute(new OpenCommand(this, new OpenFileOptions()))).build();

    private final ItemConfigurer importAction = ItemConfigurerBuilder.create()
        .name(ProfilerMessages.processorImportActionName$).icon("/graphics/icons/common/24x24/import.png")
        .onAction(e -> execute(OpenCommand.toImport(this))).build();

    private final ItemConfigurer saveAction = ItemConfigurerBuilder.create()
        .name(ProfilerMessages.saveCNXFileSaveActionName$).icon("/graphics/icons/common/24x24/save.png")
        .hotKey(ProfilerMessages.saveCNXFileSaveActionHotKey$)
        .onAction(e -> execute(new SaveCommand(this, false, LicenseFeature.PROCESSOR_SAVE))).build();

    private final ItemConfigurer saveAsAction = ItemConfigurerBuilder.create()
        .name(ProfilerMessages.saveCNXFileSaveAsActionName$).icon("/graphics/icons/common/24x24/save.as.png")
        .onAction(e -> execute(new SaveCommand(this, true, LicenseFeature.PROCESSOR_SAVE))).build();

    private final ItemConfigurer exitAction = ItemConfigurerBuilder.create()
        .name(ProfilerMessages.exitProfilerActionName$).icon("/graphics/icons/common/24x24/exit.png")
        .onAction(e -> execute(new ExitCommand(this))).build();

    /** Must be called on the FX thread. */
    public ProcessorHost()
    {
        super(FeatureFlags.PROCESSOR);
        chartPane = new ChartPane(this, getEventBus());
        final BorderPane content = new BorderPane(chartPane, null, null, statusBar, null);
        content.setPrefSize(Sizes.em(75.0), Sizes.em(45.0));
        setContent(content);
        installMenus();

        state.addListener(documentListener);
        getStage().setOnCloseRequest(event -> {
            event.consume();
            execute(new ExitCommand(this));
        });
        getStage().addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> {
            state.removeListener(documentListener);
            state.dispose();
        });
        updateActions();
    }

    /**
     * Takes the options the module is launched with, and opens the document they name or carry (a CNX file, a
     * spectrometer's file, or the document that the Profiler sends). The window counts as loaded from then on.
     */
    @Override
    public void setContext(DocumentOptions context)
    {
        super.setContext(context);
        if (context instanceof CnxOptions && !context.isUnopened())
        {
            execute(new OpenCommand(this, (CnxOptions) context));
        }
        if (!started)
        {
            started = true;
            state.setLoading(false);
        }
    }

    private void installMenus()
    {
        final MenuBar menuBar = (MenuBar) ((BorderPane) getStage().getScene().getRoot()).getTop();
        final Menu file = new DisablePropagatingMenu(ProfilerMessages.menuBarFileMenuName$);
        file.getItems().addAll(new MnemonicMenuItem(openAction), new MnemonicMenuItem(importAction),
            new SeparatorMenuItem(), new MnemonicMenuItem(saveAction), new MnemonicMenuItem(saveAsAction),
            new SeparatorMenuItem(), new MnemonicMenuItem(exitAction));
        final Menu view = new DisablePropagatingMenu(ProfilerMessages.menuBarViewMenuName$);
        view.getItems().add(new ZoomSubmenu(this));
        menuBar.getMenus().add(0, file);
        menuBar.getMenus().add(2, view);
    }

    private void onDocumentChanged(Object key)
    {
        if (key == ProjectState.Property.CONTENTS)
        {
            chartPane.getChartState().setSpectrum(state.getPeakList());
        }
        updateActions();
    }

    private void updateActions()
    {
        final boolean haveSpectrum = state.getPeakList() != null;
        openAction.setEnabled(state.isLoaded());
        importAction.setEnabled(state.isLoaded());
        saveAction.setEnabled(haveSpectrum && (state.isModified() || state.isSaveNeeded()) && !state.isReadOnly());
        saveAsAction.setEnabled(haveSpectrum);
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }

    /** @return the document of the window */
    public ProjectState getProjectState()
    {
        return state;
    }

    @Override
    public LicenseStateBase getLicenseState()
    {
        return state;
    }

    @Override
    public StatusBar getStatusBar()
    {
        return statusBar;
    }

    @Override
    public BusyTracker getCommandTracker()
    {
        return getTracker();
    }

    @Override
    public ChartPane getChartPane()
    {
        return chartPane;
    }
}
