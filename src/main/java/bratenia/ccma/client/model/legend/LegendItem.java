package bratenia.ccma.client.model.legend;

import javafx.scene.paint.Color;

/**
 * The model of a legend: for each of its targets (the things the legend lists, such as the lines of a chart) the
 * name, description, colour and selection that the legend's entries show and change. Used on the FX thread.
 */
public interface LegendItem {

    /** @return the name of the target */
    String getName(Object target);

    /** @return the description of the target, or null */
    String getDescription(Object target);

    /** @return true if the target is selected: shown where the legend belongs */
    boolean isSelected(Object target);

    /** @param selected true to select (show) the target */
    void setSelected(Object target, boolean selected);

    /** @return true if the target has no colour, so that its entry shows neither swatch nor selection */
    boolean isSwatchless(Object target);

    /** @return the colour of the target */
    Color getColor(Object target);

    /** @param color the new colour of the target */
    void setColor(Object target, Color color);

    /**
     * @param target the target whose changes are reported
     * @param listener the listener
     */
    void addListener(Object target, ListenerRegistration listener);

    /** @param listener a listener given to {@link #addListener}: it hears no more changes */
    void removeListener(ListenerRegistration listener);
}
