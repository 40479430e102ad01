package bratenia.ccma.common.window.actions;

import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.fx.util.config.ItemConfigurerBuilder;
import bratenia.utils.fxthread.FxThreads;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * The actions of a window's graph: export it to a file, copy it to the clipboard, and show the stars of the compounds
 * with their labels. The items are refreshed whenever the window's document changes; subclasses add their own
 * actions and refresh them in {@link #refresh()}.
 */
public class OverlayOptions
{
    /** Names the graph export; its handler is the window's. */
    public final ItemConfigurer exportGraphAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.exportGraphActionName$)
            .icon("/graphics/icons/common/24x24/export.graph.png")
            .hotKey(ProfilerMessages.exportGraphActionHotKey$)
            .build();

    /** Names the copy of the graph to the clipboard; its handler is the window's. */
    public final ItemConfigurer copyGraphAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.copyGraphActionName$)
            .icon("/graphics/icons/common/24x24/copy.png")
            .hotKey(ProfilerMessages.copyGraphActionHotKey$)
            .build();

    /** Shows or hides the stars on the graph. */
    public final ItemConfigurer showStarsAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.showStarsActionName$)
            .onAction(e -> toggle(getStarsShown()))
            .build();

    /** Shows or hides the labels of the stars on the graph. */
    public final ItemConfigurer showStarLabelsAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.showStarLabelsActionName$)
            .onAction(e -> toggle(getStarLabelsShown()))
            .build();

    private final AppController window;
    private final BooleanProperty starsShown = new SimpleBooleanProperty(true);
    private final BooleanProperty starLabelsShown = new SimpleBooleanProperty(false);
    private final StateListener refresher = key -> refresh();

    /** @param window the window whose graph the actions work on */
    public OverlayOptions(AppController window)
    {
        this.window = window;
        window.getProjectState().addListener(refresher);
    }

    /** @return true while the stars are shown on the graph */
    public BooleanProperty getStarsShown()
    {
        return starsShown;
    }

    /** @return true while the labels of the stars are shown on the graph */
    public BooleanProperty getStarLabelsShown()
    {
        return starLabelsShown;
    }

    private static void toggle(BooleanProperty property)
    {
        property.set(!property.get());
    }

    /** Enables each action from the state of the window's document. Must be called on the FX thread. */
    protected void refresh()
    {
        FxThreads.assertThread(true);
        final ProjectState state = window.getProjectState();
        final boolean haveGraph = state.isLoaded() && state.getPeakList() != null;
        exportGraphAction.setEnabled(haveGraph);
        copyGraphAction.setEnabled(haveGraph);
    }

    /** Stops following the window's document. */
    public void dispose()
    {
        window.getProjectState().removeListener(refresher);
    }
}
