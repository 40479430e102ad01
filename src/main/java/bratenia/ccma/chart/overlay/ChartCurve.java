package bratenia.ccma.chart.overlay;

import bratenia.ccma.core.chart.overlay.source.CurveSource;

import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.paint.Color;

/**
 * A line of a chart: a curve with the name, description and colour the legend shows, and whether it is drawn.
 * Replace its source to draw a new curve. Must be used on the FX thread once it is in a chart.
 */
public final class ChartCurve {

    private final StringProperty name = new SimpleStringProperty(this, "name");
    private final StringProperty description = new SimpleStringProperty(this, "description");
    private final ObjectProperty<Color> color = new SimpleObjectProperty<>(this, "color");
    private final BooleanProperty visible = new SimpleBooleanProperty(this, "visible", true);
    private final ObjectProperty<CurveSource> source = new SimpleObjectProperty<>(this, "source");

    /**
     * @param name the name in the legend; a line without a name has no legend entry
     * @param description the description in the legend, or null
     * @param color the colour of the line
     * @param source the curve, or null to draw nothing yet
     */
    public ChartCurve(String name, String description, Color color, CurveSource source) {
        this.name.set(name);
        this.description.set(description);
        this.color.set(color);
        this.source.set(source);
    }

    public StringProperty nameProperty() {
        return name;
    }

    public String getName() {
        return name.get();
    }

    public void setName(String value) {
        name.set(value);
    }

    public StringProperty descriptionProperty() {
        return description;
    }

    public String getDescription() {
        return description.get();
    }

    public ObjectProperty<Color> colorProperty() {
        return color;
    }

    public Color getColor() {
        return color.get();
    }

    public void setColor(Color value) {
        color.set(value);
    }

    public BooleanProperty visibleProperty() {
        return visible;
    }

    public boolean isVisible() {
        return visible.get();
    }

    public void setVisible(boolean value) {
        visible.set(value);
    }

    public ObjectProperty<CurveSource> sourceProperty() {
        return source;
    }

    public CurveSource getSource() {
        return source.get();
    }

    public void setSource(CurveSource value) {
        source.set(value);
    }

    /** @return the properties whose change changes the drawn line */
    Observable[] lineProperties() {
        return new Observable[] {color, visible, source};
    }
}
