package bratenia.ccma.chart.overlay;

import bratenia.ccma.client.model.legend.LegendItem;
import bratenia.ccma.client.model.legend.ListenerRegistration;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.legend.LegendEntry;
import bratenia.ccma.widget.Widget;
import bratenia.utils.StringUtils2;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.geometry.Rectangle2D;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * The legend of a chart: an entry for each named line of its {@link ChartState}, in the top right corner of the
 * plot. It is also the model of its entries, whose targets are the {@link ChartCurve}s: the check box shows or
 * hides a line, the swatch sets its colour.
 */
final class ChartLegend extends Widget implements LegendItem {

    private final ChartState state;
    private final VBox box = new VBox(Sizes.em(0.25));
    /**
     * Maps each registration to the removers of its four property listeners. A registration added
     * for several curves collects the removers of all of them.
     */
    private final ListMultimap<ListenerRegistration, Runnable> removers = ArrayListMultimap.create();

    ChartLegend(ChartState state) {
        this.state = state;
        // Without this the legend's entries could not be clicked.
        setMouseTransparent(false);
        // Clicks on the legend are its own: the chart's gestures do not see them
        addEventHandler(MouseEvent.ANY, MouseEvent::consume);
        getStyleClass().add("chart-legend");
        box.setStyle("-fx-background-color: rgba(255,255,255,0.85); -fx-border-color: #c0c0c0; -fx-padding: 0.4em;");
        getChildren().add(box);
        // Any change to the list of curves rebuilds every entry.
        state.getCurves().addListener((ListChangeListener<ChartCurve>) change -> rebuild());
        rebuild();
    }

    /** Lists the named lines again. */
    private void rebuild() {
        // Each old entry is disposed before it is dropped.
        box.getChildren().forEach(entry -> ((LegendEntry) entry).dispose());
        box.getChildren().clear();
        for (ChartCurve curve : state.getCurves()) {
            // Lines with a blank name get no entry.
            if (!StringUtils2.isBlank(curve.getName())) {
                box.getChildren().add(new LegendEntry(curve, this));
            }
        }
        // A legend with no entries is hidden.
        setHiddenBy(box.getChildren().isEmpty(), "legend-empty");
    }

    /**
     * Sizes the legend and places it in the top right corner of the plot area.
     *
     * @param plotArea the plot area, in the chart pane's coordinates
     */
    void place(Rectangle2D plotArea) {
        // The box takes its preferred size; -1 means no constraint on the other side.
        box.resize(box.prefWidth(-1), box.prefHeight(-1));
        final double margin = Sizes.em(0.5);
        // With plot x 100 to 300, box width 80 and margin 8, x is 212. Math.max keeps the left
        // edge inside the plot when the box is too wide.
        relocate(Math.max(plotArea.getMinX(), plotArea.getMaxX() - box.getWidth() - margin),
                plotArea.getMinY() + margin);
    }

    // LEGENDITEM ---------------------------------------------------------------------------------

    @Override
    public String getName(Object target) {
        return ((ChartCurve) target).getName();
    }

    @Override
    public String getDescription(Object target) {
        return ((ChartCurve) target).getDescription();
    }

    @Override
    public boolean isSelected(Object target) {
        return ((ChartCurve) target).isVisible();
    }

    @Override
    public void setSelected(Object target, boolean selected) {
        ((ChartCurve) target).setVisible(selected);
    }

    @Override
    public boolean isSwatchless(Object target) {
        // A line without a colour gets no swatch.
        return ((ChartCurve) target).getColor() == null;
    }

    @Override
    public Color getColor(Object target) {
        return ((ChartCurve) target).getColor();
    }

    @Override
    public void setColor(Object target, Color color) {
        ((ChartCurve) target).setColor(color);
    }

    @Override
    public void addListener(Object target, ListenerRegistration listener) {
        final ChartCurve curve = (ChartCurve) target;
        follow(listener, curve.nameProperty(), (o, old, value) -> listener.onNameChanged(curve, this, value));
        follow(listener, curve.descriptionProperty(),
                (o, old, value) -> listener.onDescriptionChanged(curve, this, value));
        follow(listener, curve.visibleProperty(), (o, old, value) -> listener.onSelectionChanged(curve, this, value));
        follow(listener, curve.colorProperty(), (o, old, value) -> listener.onColorChanged(curve, this, value));
    }

    private <T> void follow(ListenerRegistration listener, ObservableValue<T> value, ChangeListener<T> change) {
        value.addListener(change);
        removers.put(listener, () -> value.removeListener(change));
    }

    @Override
    public void removeListener(ListenerRegistration listener) {
        // Runs and forgets every remover of the registration. A registration never added does
        // nothing.
        removers.removeAll(listener).forEach(Runnable::run);
    }
}
