/*
 * Builds the Processor window: a chart pane above a status bar, menu items added to the menu bar
 * set up by the superclass, and a ProjectState document. Actions run as commands through execute.
 * The state listener redraws the spectrum when the contents change and re-enables the actions,
 * while the invoker listener marks each undoable edit as a modification and redraws the spectrum.
 * The annotate method draws marks on a separate red curve. Both listeners are attached in the
 * constructor and removed, with the state disposed, when the window is hidden, and closing the
 * window goes through ExitCommand.
 */
package bratenia.ccma.processor;

import bratenia.ccma.a.c.c.zoom.ZoomSubmenu;
import bratenia.ccma.actions.ActionNames;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.app.ui.base.LicenseStateBase;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.application.actions.tasks.ProfilerAction;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.options.RefEditorOptions;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.dialogs.UnlicensedFeatureDialogs;
import bratenia.ccma.application.actions.options.OpenFileOptions;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartCurve;
import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.ccma.core.app.status.StatusBar;
import bratenia.ccma.core.conversion.input.Messages;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.curve.ArrayCurve;
import bratenia.ccma.gui.Annotator;
import bratenia.ccma.gui.actions.undo.edits.spectrum.ShimCorrectionEdit;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.control.commands.ExitCommand;
import bratenia.ccma.profiler.control.commands.file.OpenCommand;
import bratenia.ccma.profiler.control.commands.file.SaveCommand;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.titration.TitrationDialog;
import bratenia.ccma.ui.control.menu.DisablePropagatingMenu;
import bratenia.ccma.ui.control.menu.MnemonicMenuItem;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.fx.util.config.ItemConfigurerBuilder;
import bratenia.utils.command.Command;
import bratenia.utils.command.CommandListener;
import bratenia.utils.fxthread.BusyTracker;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.List;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.WindowEvent;

/**
 * The Processor module's host and window. Its document is a {@link ProjectState}: a CNX, opened or imported from a
 * spectrometer's file, whose spectrum the chart shows. It saves the processed spectrum as a CNX. Its spectrum is
 * edited, with undo, by the shim correction and by the pH dialog, whose presenter marks the pH indicators' peaks.
 */
public class ProcessorHost extends HelpHost implements DialogOwner, Chart, Annotator
{
    /**
     * Built on this host and handed out by getHelpActions.
     */
    private final HelpActions helpActions = new HelpActions(this);
    private final ProjectState state = new ProjectState();
    private final StatusBar statusBar = new StatusBar();
    private final ChartPane chartPane;
    /**
     * The listeners are kept in fields so the WINDOW_HIDDEN handler can remove the very instances
     * that were added.
     */
    private final StateListener documentListener = key -> onDocumentChanged(key);
    private final CommandListener editListener = command -> onCommandRun(command);
    /**
     * The red curve of the annotation marks: it is added to the chart once in the constructor, and
     * only annotate gives it a source.
     */
    private final ChartCurve marks = new ChartCurve(null, null, Color.RED, null);
    /**
     * Set by the first setContext call, so the state's loading flag is cleared only once.
     */
    private boolean started = false;

    /**
     * Opens with default OpenFileOptions; updateActions enables it only while the state reports
     * that it is loaded.
     */
    private final ItemConfigurer openAction = ItemConfigurerBuilder.create()
        .name(ProfilerMessages.openSpectrumOpenActionName$).icon("/graphics/icons/common/24x24/open.png")
        .hotKey(ProfilerMessages.openSpectrumOpenActionHotKey$)
        .onAction(e -> execute(new OpenCommand(this, new OpenFileOptions()))).build();

    private final ItemConfigurer importAction = ItemConfigurerBuilder.create()
        .name(ProfilerMessages.processorImportActionName$).icon("/graphics/icons/common/24x24/import.png")
        .onAction(e -> execute(OpenCommand.toImport(this))).build();

    /**
     * Save and Save As differ only in the boolean given to SaveCommand; both carry the
     * PROCESSOR_SAVE licence feature.
     */
    private final ItemConfigurer saveAction = ItemConfigurerBuilder.create()
        .name(ProfilerMessages.saveCNXFileSaveActionName$).icon("/graphics/icons/common/24x24/save.png")
        .hotKey(ProfilerMessages.saveCNXFileSaveActionHotKey$)
        .onAction(e -> execute(new SaveCommand(this, false, LicenseFeature.PROCESSOR_SAVE))).build();

    private final ItemConfigurer saveAsAction = ItemConfigurerBuilder.create()
        .name(ProfilerMessages.saveCNXFileSaveAsActionName$).icon("/graphics/icons/common/24x24/save.as.png")
        .onAction(e -> execute(new SaveCommand(this, true, LicenseFeature.PROCESSOR_SAVE))).build();

    private final ItemConfigurer shimCorrectionAction = ItemConfigurerBuilder.create()
        .name(Messages.shimCorrectionEditName$)
        .onAction(e -> execute(new ShimCorrectionEdit(this, 0d))).build();

    /**
     * The pH dialog runs as a command and is owned by this window's stage.
     */
    private final ItemConfigurer phAction = ItemConfigurerBuilder.create()
        .name(ActionNames.moduletPhModelName$)
        .onAction(e -> execute(new TitrationDialog(this, getStage()))).build();

    /**
     * The item's name fills a pattern with the Profiler's display name.
     */
    private final ItemConfigurer sendToProfilerAction = ItemConfigurerBuilder.create()
        .name(UiStrings.printf(ActionNames.sendToProfilerActionName$, FeatureFlags.PROFILER.getDisplayName()))
        .onAction(e -> sendToProfiler()).build();

    private final ItemConfigurer exitAction = ItemConfigurerBuilder.create()
        .name(ProfilerMessages.exitProfilerActionName$).icon("/graphics/icons/common/24x24/exit.png")
        .onAction(e -> execute(new ExitCommand(this))).build();

    /** Must be called on the FX thread. */
    public ProcessorHost()
    {
        super(FeatureFlags.PROCESSOR);
        // Made after super, because it needs the event bus that the superclass provides.
        chartPane = new ChartPane(this, getEventBus());
        final BorderPane content = new BorderPane(chartPane, null, null, statusBar, null);
        content.setPrefSize(Sizes.em(75.0), Sizes.em(45.0));
        setContent(content);
        chartPane.getChartState().getCurves().add(marks);
        // Must come after setContent, since installMenus reads the stage's scene root.
        installMenus();

        state.addListener(documentListener);
        getInvoker().addListener(editListener);
        // The request is consumed, so the window stays open and ExitCommand decides whether and
        // how it closes.
        getStage().setOnCloseRequest(event -> {
            event.consume();
            execute(new ExitCommand(this));
        });
        // Cleanup runs on hide, removing both listeners before the state is disposed so that
        // neither one fires on a disposed document.
        getStage().addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> {
            state.removeListener(documentListener);
            getInvoker().removeListener(editListener);
            state.dispose();
        });
        // Sets the enabled state of every action before any document event arrives.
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
        // Only CnxOptions that are not marked unopened cause an open; any other options leave the
        // window empty.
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
        // Requires the scene root to be a BorderPane with a MenuBar at its top; otherwise a cast
        // fails.
        final MenuBar menuBar = (MenuBar) ((BorderPane) getStage().getScene().getRoot()).getTop();
        final Menu file = new DisablePropagatingMenu(ProfilerMessages.menuBarFileMenuName$);
        file.getItems().addAll(new MnemonicMenuItem(openAction), new MnemonicMenuItem(importAction),
            new SeparatorMenuItem(), new MnemonicMenuItem(saveAction), new MnemonicMenuItem(saveAsAction),
            new SeparatorMenuItem(), new MnemonicMenuItem(sendToProfilerAction),
            new SeparatorMenuItem(), new MnemonicMenuItem(exitAction));
        final Menu view = new DisablePropagatingMenu(ProfilerMessages.menuBarViewMenuName$);
        view.getItems().add(new ZoomSubmenu(this));
        final Menu tools = new DisablePropagatingMenu(ProfilerMessages.menuBarToolsMenuName$);
        tools.getItems().addAll(new MnemonicMenuItem(shimCorrectionAction), new MnemonicMenuItem(phAction));
        // File goes in at index 0 first, so index 2 in the next line counts File: a bar of [A, B]
        // becomes [File, A, View, Tools, B].
        menuBar.getMenus().add(0, file);
        menuBar.getMenus().addAll(2, List.of(view, tools));
    }

    private void onDocumentChanged(Object key)
    {
        // Only a change of CONTENTS redraws the spectrum, but every change refreshes the actions.
        if (key == ProjectState.Property.CONTENTS)
        {
            chartPane.getChartState().setSpectrum(state.getPeakList());
        }
        updateActions();
    }

    /** An edit of the spectrum, run, undone or redone, marks the document modified and is drawn. */
    private void onCommandRun(Command command)
    {
        final PeakList peaks = state.getPeakList();
        // Commands that are not kept in the undo history, and any command run while there is no
        // spectrum, leave the document untouched.
        if (command.isTrackInUndoHistory() && peaks != null)
        {
            state.setModified(true);
            // The source ignores the range asked for and wraps the peaks array of the peak list
            // read above.
            chartPane.getChartState().getSpectrumCurve().setSource(range -> new ArrayCurve(peaks.getPeaks()));
        }
    }

    private void updateActions()
    {
        final boolean haveSpectrum = state.getPeakList() != null;
        openAction.setEnabled(state.isLoaded());
        importAction.setEnabled(state.isLoaded());
        // Save needs a spectrum, a modification or pending save, and a writable document; Save As
        // needs only a spectrum, so a read-only document can still be saved under a new name.
        saveAction.setEnabled(haveSpectrum && (state.isModified() || state.isSaveNeeded()) && !state.isReadOnly());
        saveAsAction.setEnabled(haveSpectrum);
        shimCorrectionAction.setEnabled(haveSpectrum && state.isLoaded());
        phAction.setEnabled(haveSpectrum && state.isLoaded());
        sendToProfilerAction.setEnabled(haveSpectrum && LauncherService.getInstance().canLaunch(FeatureFlags.PROFILER));
    }

    /**
     * Opens the document in a new Profiler, with its file and whether it needs saving, as the Profiler's Send to
     * Processor does the other way; where the two modules' licences differ in saving, the unlicensed-feature dialog
     * shows instead.
     */
    private void sendToProfiler()
    {
        final Activation activation = Activation.getInstance();
        // Only a mismatch blocks the send: when both modules can save, or neither can, the
        // document is sent.
        if (activation.canSaveProfiler() != activation.canSaveProcessor())
        {
            UnlicensedFeatureDialogs.showUnlicensedFeature(getWindow(), LicenseFeature.PROCESSOR_SAVE);
            return;
        }
        // Passes the contents, the document file and the save-needed flag under fixed keys, then
        // enqueues the launch of the Profiler.
        new ProfilerAction(new RefEditorOptions(ImmutableMap.of("cnxmodel", state.getContents(),
            "document.file", state.getDocumentFile(), "save.needed", state.isSaveNeeded()))).enqueue();
    }

    @Override
    public Session getSession()
    {
        // The method reference reads the current peak list on every call, rather than the one
        // present when the session was taken.
        return state::getPeakList;
    }

    /** Marks the positions with red lines of the spectrum's height, in place of those marked before. */
    @Override
    public void annotate(Iterable<?> points)
    {
        // The points are copied on the caller's thread; the drawing itself runs later on the FX
        // thread.
        final List<?> positions = ImmutableList.copyOf(points);
        FxThreads.runLater(() -> {
            final PeakList peaks = state.getPeakList();
            // Empty positions, or a missing spectrum, remove the old marks instead of drawing new
            // ones.
            if (positions.isEmpty() || peaks == null)
            {
                marks.setSource(null);
                return;
            }
            final double[] spectrum = peaks.getPeaks();
            final double[] samples = new double[spectrum.length];
            // Each mark is as tall as the spectrum's highest sample; an empty spectrum gives 0,
            // but then samples is empty too, so no mark is drawn.
            final double height = Arrays.stream(spectrum).max().orElse(0d);
            for (Object position : positions)
            {
                // Each position must be a Number and is rounded to a sample index: with 1024
                // samples and a maximum of 7.5, the positions [41.6, 2000] give samples[42] = 7.5,
                // and 2000 is dropped as out of range.
                final int index = (int) Math.round(((Number) position).doubleValue());
                if (index >= 0 && index < samples.length)
                {
                    samples[index] = height;
                }
            }
            // Every other sample stays 0, so only the marked indices rise, and the source returns
            // the same array whatever range is asked for.
            marks.setSource(range -> new ArrayCurve(samples));
        });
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
        // The document itself serves as the licence state.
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
        // Commands are tracked by the tracker inherited from the superclass.
        return getTracker();
    }

    @Override
    public ChartPane getChartPane()
    {
        return chartPane;
    }
}
