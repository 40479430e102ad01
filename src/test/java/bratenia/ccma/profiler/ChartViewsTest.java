/*
 * Checks what the Profiler chart shows besides its lines, in one window started on the sample and
 * shared by every test of the class. One test clicks the legend's check box with a Robot and
 * expects the sum line hidden. Another shows the cluster navigator, selects its first cluster,
 * presses the Right key and hides the navigator again. A third stars a compound and checks the
 * star overlay's polygons, name labels, response to zoom and hiding. Helpers read the overlay's
 * nodes, the navigator's row texts and the View menu's check items on the FX thread.
 */
package bratenia.ccma.profiler;

import static bratenia.ccma.profiler.ProfilerWindows.run;
import static bratenia.ccma.profiler.ProfilerWindows.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.a.c.c.zoom.ZoomController;
import bratenia.ccma.a.c.c.zoom.ZoomRange;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chart.overlay.ChartCurve;
import bratenia.ccma.h.b.a.adjust.AdjustStarsAction;
import bratenia.ccma.profiler.control.commands.view.ToggleClusterNavigatorCommand;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ListCell;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.robot.Robot;
import javafx.scene.shape.Polygon;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the Profiler's chart shows beside the lines, in the window started on the sample. */
class ChartViewsTest
{
    @TempDir
    static Path home;

    /**
     * The one window for the class; the tests change it in place through selection, navigator,
     * stars and zoom.
     */
    static AppController window;

    static ProjectState state;

    static List<CompoundKey> keys;

    @BeforeAll
    static void start() throws Exception
    {
        window = ProfilerWindows.start(home);
        state = window.getProjectState();
        // Copied once into a fixed list, so the tests pick compounds by index: the second for the
        // navigator, the third for the stars.
        keys = List.copyOf(state.getMetaProfile().getConcepts());
    }

    @Test
    void aClickOnTheLegendsCheckBoxHidesTheSumLine()
    {
        // The sum line is found by its legend label on the FX thread; get() fails if the chart has
        // none.
        final ChartCurve sum = ThreadBoundSupplier.getOnFxThread(() -> window.getChartState().getCurves().stream()
            .filter(line -> ProfilerMessages.legendSumLineLabel$.equals(line.getName())).findFirst().get());
        FxThreads.runAndWaitSafely(() -> {
            // the window's layout first puts the legend where it stands once a hidden navigator has made room
            window.getStage().getScene().getRoot().applyCss();
            window.getStage().getScene().getRoot().layout();
            final Node checkBox = window.getChartPane().lookup(".chart-legend .check-box");
            // Converted to screen coordinates because the Robot moves the real pointer in screen
            // space; it clicks the centre of the box.
            final Bounds box = checkBox.localToScreen(checkBox.getBoundsInLocal());
            final Robot robot = new Robot();
            robot.mouseMove(box.getCenterX(), box.getCenterY());
            robot.mouseClick(MouseButton.PRIMARY);
        });
        // An empty task run and waited for on the FX thread, so that what the click queued there
        // is handled before the check.
        FxThreads.runAndWaitSafely(() -> { });
        assertFalse(sum.isVisible());
    }

    @Test
    void theNavigatorListsTheActiveCompoundsClustersAndPicksOneForTheArrowKeys()
    {
        final CompoundKey key = keys.get(1);
        select(window, key);
        run(window, new ToggleClusterNavigatorCommand(state));
        final ClusterNavigator navigator = ThreadBoundSupplier.getOnFxThread(() -> (ClusterNavigator) window.getStage()
            .getScene().getRoot().lookupAll(".list-view").stream().filter(ClusterNavigator.class::isInstance)
            .findFirst().get());
        final CheckMenuItem check = viewItem(ProfilerMessages.toggleClusterNavigatorActionName$);
        assertTrue(navigator.isVisible() && check.isSelected());
        // The navigator has one row per cluster of the selected compound.
        assertEquals(state.getCompoundStore().getCompound(key).getClusterCount(), navigator.getItems().size());
        // Before any key, the first row ends with a space and the matched text.
        assertTrue(rows(navigator).get(0).endsWith(" " + ProfilerMessages.clusterNavMatchedText$));

        final ClusterKey cluster = navigator.getItems().get(0);
        FxThreads.runAndWaitSafely(() -> navigator.getSelectionModel().select(cluster));
        assertEquals(cluster, state.getActiveCluster());
        // A Right key pressed on the chart pane, not in the list, acts on the cluster the
        // navigator selected.
        FxThreads.runAndWaitSafely(() -> window.getChartPane().fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "",
            KeyCode.RIGHT, false, false, false, false)));
        run(window, new BaseCommand(false, false));
        run(window, new BaseCommand(false, false));
        // After the key, the first row reads as not matched.
        assertTrue(rows(navigator).get(0).endsWith(ProfilerMessages.clusterNavNotMatchedText$));

        // The same command toggles again, hiding the navigator and clearing its View menu check.
        run(window, new ToggleClusterNavigatorCommand(state));
        assertFalse(navigator.isVisible() || check.isSelected());
    }

    @Test
    void theStarsOfAStarredCompoundAreDrawnOverItsClustersWithItsNameWhenAskedAndFollowTheZoom()
    {
        final CompoundKey key = keys.get(2);
        select(window, key);
        run(window, () -> AdjustStarsAction.starSelection(window));
        final StarOverlay stars = ThreadBoundSupplier.getOnFxThread(() -> (StarOverlay) window.getChartPane()
            .getWidgets().stream().filter(widget -> widget instanceof StarOverlay).findFirst().get());
        final int clusters = state.getCompoundStore().getCompound(key).getClusterCount();
        // One star polygon per cluster of the starred compound, and no labels until Show Star
        // Labels is chosen.
        assertEquals(clusters, drawn(stars, Polygon.class).size());
        assertTrue(drawn(stars, Text.class).isEmpty());

        FxThreads.runAndWaitSafely(viewItem(ProfilerMessages.showStarLabelsActionName$)::fire);
        // Each label is the compound's name, once per cluster, read in the overlay's child order.
        assertEquals(Collections.nCopies(clusters, key.getName()),
            drawn(stars, Text.class).stream().map(text -> ((Text) text).getText()).collect(Collectors.toList()));

        final List<Double> places = places(stars);
        FxThreads.runAndWaitSafely(() -> window.getNavigator().zoomTo(new ZoomRange(0.0, 0.5, 0.0, 1.0),
            ZoomController.ZoomMode.SINGLE, false));
        // The star positions differ once zoomed, and come back exactly at full zoom.
        assertNotEquals(places, places(stars));
        FxThreads.runAndWaitSafely(() -> window.getNavigator().zoomTo(ZoomRange.FULL, ZoomController.ZoomMode.SINGLE,
            false));
        assertEquals(places, places(stars));

        // Show Stars was on, so firing it turns stars off, and the overlay then draws no nodes at
        // all.
        FxThreads.runAndWaitSafely(viewItem(ProfilerMessages.showStarsActionName$)::fire);
        assertTrue(drawn(stars, Node.class).isEmpty());
    }

    /** @return the nodes of the given type that the overlay draws */
    private static List<Node> drawn(StarOverlay stars, Class<? extends Node> type)
    {
        // Filters the overlay's children by the type's isInstance, so Node.class returns every
        // child.
        return ThreadBoundSupplier.getOnFxThread(() -> stars.getChildren().stream().filter(type::isInstance)
            .collect(Collectors.toList()));
    }

    /** @return where the overlay's stars stand: the x of each star's top */
    private static List<Double> places(StarOverlay stars)
    {
        // A Polygon keeps its points as one flat list of x, y pairs, so index 0 is the x of its
        // first point.
        return drawn(stars, Polygon.class).stream().map(star -> ((Polygon) star).getPoints().get(0))
            .collect(Collectors.toList());
    }

    /** @return the texts of the navigator's rows shown */
    private static List<String> rows(ClusterNavigator navigator)
    {
        return ThreadBoundSupplier.getOnFxThread(() -> {
            // the window's layout first gives the navigator, just shown, the size in which it makes its cells
            navigator.getScene().getRoot().applyCss();
            navigator.getScene().getRoot().layout();
            // Cells with null text are dropped as empty ones; the rest are sorted by index, since
            // lookup order need not follow row order.
            return navigator.lookupAll(".list-cell").stream().map(cell -> (ListCell<?>) cell)
                .filter(cell -> cell.getText() != null).sorted(Comparator.comparingInt(ListCell::getIndex))
                .map(ListCell::getText).collect(Collectors.toList());
        });
    }

    /** @return the View menu's check item of the given name */
    private static CheckMenuItem viewItem(String name)
    {
        // Searches the items of every menu for the name and casts the match to CheckMenuItem;
        // get() fails when no item matches.
        return ThreadBoundSupplier.getOnFxThread(() -> ((MenuBar) ((BorderPane) window.getStage().getScene()
            .getRoot()).getTop()).getMenus().stream().map(Menu::getItems).flatMap(List::stream)
            .filter(item -> name.equals(item.getText())).map(item -> (CheckMenuItem) item).findFirst().get());
    }
}
