package bratenia.ccma.dialogs.ui.color;

import bratenia.ccma.core.ui.layout.Sizes;

import com.google.common.base.Preconditions;

import javafx.scene.effect.BlendMode;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polyline;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.shape.StrokeType;

/**
 * Defines a swatch
 */
class SwatchBase extends StackPane
{
    private final Polyline checkOutline;
    private final Polyline checkMark;

    // Define the size of the swatch
    private static final double swatchSize = Sizes.em(1.5);
    private static final double halfSize = swatchSize * 1 / 2;
    private static final double tickLength = swatchSize * 2 / 5;

    // Define the color of the swatch
    protected final Color color;

    // Defines the color of the swatch border
    private static final Color borderColor = Color.rgb(0, 0, 0, 0.3);

    /**
     * The state of the color swatch
     */
    enum SwatchState
    {
        NOT_SELECTED,
        SELECTED,
        MARKED
    }

    /**
     * Create a swatch
     *
     * @param color The color this swatch should represent
     */
    SwatchBase(Color color)
    {
        Preconditions.checkNotNull(color);
        this.color = color;

        setBackground(new Background(new BackgroundFill(color, new CornerRadii(5), null)));

        setPrefSize(swatchSize, swatchSize);

        // Create the outline of the "Check" mark icon
        checkOutline = new Polyline(0.0, tickLength * 3 / 5, halfSize * 1 / 4,
                tickLength, halfSize, 0.0);
        checkOutline.setStrokeLineJoin(StrokeLineJoin.ROUND);
        checkOutline.setStrokeLineCap(StrokeLineCap.ROUND);
        checkOutline.setStrokeWidth(Sizes.em(0.3));
        checkOutline.setStrokeType(StrokeType.CENTERED);
        checkOutline.setStroke(Color.rgb(0, 0, 0, 0.8));

        // Create the body of the "Check" mark icon
        checkMark = new Polyline(0.0, tickLength * 3 / 5, halfSize * 1 / 4,
                tickLength, halfSize, 0.0);
        checkMark.setStrokeLineJoin(StrokeLineJoin.ROUND);
        checkMark.setStrokeLineCap(StrokeLineCap.ROUND);
        checkMark.setStrokeWidth(Sizes.em(.15));
        checkMark.setStrokeType(StrokeType.CENTERED);
        checkMark.setStroke(Color.WHITE);

        getChildren().addAll(checkOutline, checkMark);

        setBorder(new Border(new BorderStroke(borderColor, BorderStrokeStyle.SOLID,
                new CornerRadii(3), new BorderWidths(1))));
    }

    /**
     * Update the style of the swatch based on its state
     */
    void setState(SwatchState state)
    {
        checkOutline.setVisible(state == SwatchState.SELECTED);
        checkMark.setVisible(state == SwatchState.SELECTED || state == SwatchState.MARKED);
        checkMark.setBlendMode(state == SwatchState.MARKED ? BlendMode.HARD_LIGHT : null);
        checkMark.setOpacity(state == SwatchState.MARKED ? 0.3 : 1.0);
    }
}
