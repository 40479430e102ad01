/*
 * Bundles what one Spin Simulator window edits: its own SpinContext, undo stack, status bar and
 * chart pane. The window, command execution, busy tracker and feature flag are not held here but
 * taken from the host on each call, so commands run through the document go to the host's execute.
 */
package bratenia.ccma.simulator;

import bratenia.ccma.app.binding.EventBus;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.ccma.core.app.status.StatusBar;
import bratenia.ccma.spin.Document;
import bratenia.ccma.spin.UndoStack;
import bratenia.ccma.spin.context.SpinContext;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.BusyTracker;

/**
 * The document of a Spin Simulator window: its simulation context and the chart it is drawn in. The window members
 * are the host's. Created on the FX thread.
 */
public final class SimulatorDocument implements Document
{
    private final SimulatorHost host;
    private final SpinContext context = new SpinContext();
    private final UndoStack undoStack;
    private final StatusBar statusBar = new StatusBar();
    private final ChartPane chartPane;

    /** @param host the window */
    SimulatorDocument(SimulatorHost host)
    {
        this.host = host;
        // The undo stack runs on the host's invoker, so the host must have one when it builds the
        // document.
        undoStack = new UndoStack(host.getInvoker());
        // Built last, so the document handed to the chart already has its context and undo stack.
        chartPane = new ChartPane(this, new EventBus());
    }

    @Override
    public SpinContext getContext()
    {
        return context;
    }

    @Override
    public UndoStack getUndoStack()
    {
        return undoStack;
    }

    @Override
    public ChartPane getChartPane()
    {
        return chartPane;
    }

    @Override
    public StatusBar getStatusBar()
    {
        return statusBar;
    }

    @Override
    public AppWindows getWindow()
    {
        return host.getWindow();
    }

    @Override
    public void execute(Command command)
    {
        host.execute(command);
    }

    @Override
    public BusyTracker getCommandTracker()
    {
        return host.getTracker();
    }

    @Override
    public FeatureFlags getType()
    {
        return host.getType();
    }
}
