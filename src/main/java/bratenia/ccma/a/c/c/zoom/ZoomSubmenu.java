/*
 * Builds the zoom submenu for a chart by wrapping the chart state's zoom, overzoom, pan and
 * settings actions as menu items, grouped by separators. The constructor rejects a null chart,
 * stores it, then calls init, which reads the chart state and appends the items.
 */
package bratenia.ccma.a.c.c.zoom;

import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartState;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.ui.control.menu.DisablePropagatingMenu;
import bratenia.ccma.ui.control.menu.MnemonicMenuItem;

import com.google.common.base.Preconditions;

import java.util.List;

import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

/**
 * Submenu of zoom menu items
 */
public final class ZoomSubmenu extends DisablePropagatingMenu {

    /**
     * Constructor
     * @param chart chart this menu controls
     */
    public ZoomSubmenu(final Chart chart) {
        // Fails with a NullPointerException before anything is stored, so init never sees a null
        // chart.
        Preconditions.checkNotNull(chart);
        graph = chart;
        // Must follow the assignment of graph, because init reads the chart state through it.
        init();
    }

    /**
     * Initialize menu item
     */
    private void init() {
        setText(UiStrings.menuBarViewMenuZoomSubmenuText$);
        {   // zoom and pan menu items
            final ChartState mapState = graph.getChartState();
            final List<MenuItem> items = getItems();
            // Items appear in the order they are added, so this sequence fixes the on-screen
            // order.
            items.add(new MnemonicMenuItem(mapState.zoomIn));
            items.add(new MnemonicMenuItem(mapState.zoomOut));
            items.add(new MnemonicMenuItem(mapState.zoomFit));
            items.add(new MnemonicMenuItem(mapState.zoomReset));
            // Separators split the items into zoom, overzoom, pan and settings groups.
            items.add(new SeparatorMenuItem());
            items.add(new MnemonicMenuItem(mapState.overzoom));
            items.add(new SeparatorMenuItem());
            items.add(new MnemonicMenuItem(mapState.panLeft));
            items.add(new MnemonicMenuItem(mapState.panRight));
            items.add(new MnemonicMenuItem(mapState.panUp));
            items.add(new MnemonicMenuItem(mapState.panDown));
            items.add(new SeparatorMenuItem());
            items.add(new MnemonicMenuItem(mapState.zoomSettings));
        }
    }

    /** Chart this menu controls */
    private final Chart graph;
}
