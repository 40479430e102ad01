package bratenia.ccma.ui.chart.overlay;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * The pointer interactions in progress on a chart: an overlay that drags something marks it here, so that the
 * chart's other gestures, such as the zoom box, leave the pointer to it meanwhile.
 */
public final class ChartInteraction {

    private final BooleanProperty dragging = new SimpleBooleanProperty(false);

    /** @return true while an overlay drags something */
    public boolean isDragging() {
        return dragging.get();
    }

    /** @param value true when an overlay starts dragging, false when it ends */
    public void setDragging(boolean value) {
        dragging.set(value);
    }
}
