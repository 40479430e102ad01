package bratenia.ccma.legend;

import bratenia.ccma.client.model.legend.LegendHelper;
import bratenia.ccma.client.model.legend.LegendItem;
import bratenia.ccma.client.model.legend.ListenerRegistration;
import bratenia.ccma.dialogs.ui.color.ColorPicker;

import com.google.common.base.Preconditions;

import javafx.scene.paint.Color;

/**
 * The colour swatch of a {@link LegendEntry}: it shows the colour of the entry's target and sets the colour the
 * user chooses.
 */
public class LegendSwatch extends ColorPicker {

    private final LegendItem model;
    private final ListenerRegistration colorListener;

    /**
     * @param target the target of the entry
     * @param model the legend's model
     */
    public LegendSwatch(Object target, LegendItem model) {
        Preconditions.checkNotNull(target);
        Preconditions.checkNotNull(model);
        this.model = model;
        getStyleClass().add("legend-swatch");
        final Color color = model.getColor(target);
        if (color != null) {
            getModel().setColor(color);
        }
        getModel().setOnAction(e -> model.setColor(target, getModel().getColor()));
        colorListener = new LegendHelper() {
            @Override public void onColorChanged(Object target, Object source, Color newColor) {
                if (newColor != null) {
                    getModel().setColor(newColor);
                }
            }
        };
        model.addListener(target, colorListener);
    }

    /** Stops following the target's colour. */
    public void dispose() {
        model.removeListener(colorListener);
    }
}
