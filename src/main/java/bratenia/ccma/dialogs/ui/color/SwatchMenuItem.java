package bratenia.ccma.dialogs.ui.color;

import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.utils.ObjectUtils;

import com.google.common.base.Preconditions;

import javafx.beans.InvalidationListener;
import javafx.event.ActionEvent;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.TilePane;
import javafx.scene.paint.Color;

/**
 * The contents of a swatch menu item
 */
final class SwatchMenuItem extends CustomMenuItem
{
    private final ColorPalette palette;

    /**
     *  Creates a menu that hides on click
     *
     * @param palette the users palette
     */
    public SwatchMenuItem(ColorPalette palette)
    {
        setHideOnClick(false);
        Preconditions.checkNotNull(palette);
        this.palette = palette;

        buildContent();
    }

    /**
     * Build the content in the menu item
     */
    private void buildContent()
    {
        final int COLUMNS = 5;

        getStyleClass().add("swatch-pane");

        // Make a palette
        final TilePane TILE_PANE = new TilePane(Sizes.em(0.5), Sizes.em(0.5));
        TILE_PANE.setPrefColumns(COLUMNS);
        // Clear the existing background
        TILE_PANE.setBackground(new Background(new BackgroundFill(null, null, null)));

        // For each color, make a swatch and add it to the palette
        for(Color color : palette.getColors())
            TILE_PANE.getChildren().add(new SwatchCell(color));

        TILE_PANE.setMaxWidth(Double.NEGATIVE_INFINITY);

        // Set the content of the menu item to the palette
        setContent(new StackPane(TILE_PANE)
        {
            @Override
            public void resize(double w, double h)
            {
                // Calculate additional right padding
                double additionalPadding = 0;
                if (getParent() instanceof Region)
                    additionalPadding = ((Region)getParent()).prefWidth(-1) - ((Region)getParent()).snappedLeftInset() -
                            ((Region)getParent()).snappedRightInset() - w;
                super.resize(w + additionalPadding, h);
            }
        });
    }

    /**
     * A class for listening for changes to a swatch cell
     */
    class SwatchCell extends SwatchBase
    {
        private final Border defaultBorder = getBorder(); // Border set by the base swatch
        private final Border whiteBorder = new Border(new BorderStroke(Color.rgb(255, 255, 255, 0.8),
                defaultBorder.getStrokes().get(0).getTopStyle(), defaultBorder.getStrokes().get(0).getRadii(),
                defaultBorder.getStrokes().get(0).getWidths()));

        private SwatchCell(Color color)
        {
            super(color);

            addEventHandler(MouseEvent.ANY, event -> {
                if (event.getEventType() == MouseEvent.MOUSE_PRESSED)
                {
                    boolean pressed = !ObjectUtils.areEqual(palette.selectedColorProperty().get(), color);
                    palette.selectedColorProperty().set(color);
                    if(pressed && palette.onActionProperty().get() != null)
                        palette.onActionProperty().get().handle(new ActionEvent());
                }
                else if (event.getEventType() == MouseEvent.MOUSE_RELEASED)
                {
                    // Fire handlers for item
                    fire();

                    // Hide popup
                    if (getParentPopup() != null)
                        getParentPopup().hide();
                    else
                        getParentMenu().hide();
                }
                updateSwatch();
            });

            // Refresh when the selected or marked colors change
            palette.selectedColorProperty().addListener(observable -> updateSwatch());
            palette.getMarkedColors().addListener((InvalidationListener) observable -> updateSwatch());
            updateSwatch();
        }

        /**
         * Update the state and border of the swatch
         */
        private void updateSwatch()
        {
            final boolean IS_SELECTED = color.equals(palette.selectedColorProperty().get());
            final boolean IS_MARKED = palette.getMarkedColors().contains(color);
            final SwatchState NEW_STATE = IS_SELECTED ? SwatchState.SELECTED : IS_MARKED ? SwatchState.MARKED : SwatchState.NOT_SELECTED;

            boolean showing = false;
            if (getParentPopup() != null)
                showing = getParentPopup().isShowing();
            else if (getParentMenu() != null)
                showing = getParentMenu().isShowing();

            // Use a different style for when the mouse hovers over the swatch than when it is clicked
            setBorder(isHover() && showing ? defaultBorder : whiteBorder);

            setState(NEW_STATE);
        }
    }
}
