package bratenia.ccma.legend;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.client.model.legend.LegendHelper;
import bratenia.ccma.client.model.legend.LegendItem;
import bratenia.ccma.client.model.legend.ListenerRegistration;
import bratenia.ccma.dialogs.ui.color.ColorPicker;
import bratenia.ccma.ui.control.ScreenBoundTooltip;
import bratenia.ccma.ui.control.handler.ControlEventHandler1;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * UI graphical entry for each object in the legend.
 */
public class LegendEntry extends HBox {

    /// Instance Data /////////////////////////////////////////////////////////////

    /** Object this legend entry represents. */
    private final Object target;

    /** Model for the displayed legend. */
    private final LegendItem model;

    /** "Select" checkbox. */
    private final CheckBox checkBox = new CheckBox();

    /** Used to globally make elements in the entry delegate opacity. */
    private final DoubleProperty opacity = new SimpleDoubleProperty(1.0);

    /** Colored line swatch. */
    private final ObjectProperty swatch;

    /** Entry name. */
    private final Label nameLabel = new Label();

    /** Entry description. */
    private final Label descriptionLabel = new Label();

    /** Container holding the swatch. */
    private final StackPane swatchPane = new StackPane();

    /** List of displayed items for the entry. */
    private final ItemList itemList = new ItemList();

    /** Used to dynamically update the legend when the model changes. */
    private ListenerRegistration modelListener;

    /** Used to adjust model when checkbox is clicked. */
    private ControlEventHandler1 actionHandler;

    /// Construction ////////////////////////////////////////////////////////////

    /**
     * Constructor.
     *
     * @param target Base object this entry represents to set up.
     * @param model <code>LegendItem</code> model providing the entry's name, description and selection.
     */
    public LegendEntry (Object target, LegendItem model) {
        super (Sizes.em(0.5));  // HBox spacing

        Preconditions.checkNotNull (target);
        Preconditions.checkNotNull (model);

        this.target = target;
        this.model = model;
        // This must come before buildLayout, which adds the swatch node to swatchPane. checkBox
        // already exists here because field initializers have run.
        this.swatch = new SwatchProperty(new LegendSwatch(target, model));

        setAlignment(Pos.CENTER_LEFT);

        // buildLayout must precede refresh so the labels and checkbox are in place before refresh
        // fills them from the model.
        buildLayout(); // Compose the items in this entry according to the target's characteristics
        attachListeners(); // Listen to events that dynamically update entry
        refresh(); // Refresh legend with info from its target
    }

    /**
     * Remove this entry from the legend by destroying itself and its children.
     */
    public void dispose() {
        // Goes through SwatchProperty.setSwatch, which disposes the current LegendSwatch, unbinds
        // it and removes its tooltip. A second call returns early because the value is already
        // null.
        swatch.set(null);
        itemList.getItems().clear();
        detachListeners();
    }

    public final ObservableList getItems() {
        return itemList.getItems();
    }

    /**
     * Returns an observable value of the current swatch displayed in this entry.
     *
     * @return ObservableValue of the ColorPicker used as this entry's swatch.
     */
    public final ObjectProperty swatchProperty() { return swatch; }

    /**
     * Returns the object this entry represents.
     * 
     * @return target object
     */
    public final Object getTarget(){
    	return target;
    }
    
    /**
     * Getter.
     *
     * @return <code>DoubleProperty</code> of this entry's opacity, from 0.0-1.0.
     */
    final DoubleProperty entryOpacityProperty() { return opacity; }

    /// Implementation ///////////////////////////////////////////////////////////

    private void buildLayout() {
        checkBox.setGraphicTextGap(0);
        checkBox.setTooltip(new ScreenBoundTooltip (UiStrings.legendVisibilityCheckboxToolTipText$));
        // A negative right margin of a quarter em pulls the swatch toward the checkbox, which has
        // no graphic text gap.
        HBox.setMargin(checkBox, new Insets(0, -Sizes.em(0.25), 0, 0));

        descriptionLabel.setStyle("-fx-font-size: 0.8em;");

        // Bind name and description labels to checkbox state
        nameLabel.disableProperty().bind(Bindings.not(checkBox.selectedProperty()));
        descriptionLabel.disableProperty().bind(Bindings.not(checkBox.selectedProperty()));

        // Set primary/secondary node visibility according to target
        itemList.opacityProperty().bind(opacity);
        // lessThan(0, x) means 0 < x, so the item list is hidden only when the entry opacity is 0.
        itemList.visibleProperty().bind(Bindings.lessThan(0, itemList.opacityProperty()));
        itemList.managedProperty().bind(visibleProperty());

        if (model.isSwatchless(target)) {
              // Hiding the checkbox keeps its layout space, because it stays managed, so
              // swatchless entries keep the same alignment.
              checkBox.setVisible(false);
          } else {
              checkBox.opacityProperty().bind(opacity);
              checkBox.visibleProperty().bind(Bindings.lessThan(0, checkBox.opacityProperty()));
          }

        swatchPane.getChildren().add((Node) swatch.get());

        HBox.setHgrow(itemList, Priority.ALWAYS);
        // Lifting the max width lets the HBox grow the item list past its preferred width into all
        // remaining space.
        itemList.setMaxWidth(Double.MAX_VALUE);

        getChildren().addAll (
            checkBox,
            swatchPane,
            new VBox(
                Sizes.em(0.1667), // Name and desc. vertical spacing gap
                nameLabel, descriptionLabel
            ),
            itemList
        );
    }

    private void attachListeners() {
        // Listen to model events
        modelListener = new LegendHelper() {
            @Override public void onNameChanged (Object target, Object source, String newName) {
                refresh();
            }
            @Override public void onDescriptionChanged (Object target, Object source, String newDescription) {
                refresh();
            }
            @Override public void onSelectionChanged (Object target, Object source, boolean selected) {
                refresh();
            }
        };
        // The listener registered here is removed in detachListeners when the entry is disposed.
        model.addListener (target, modelListener);

        // Listen to checkbox actions
        actionHandler = e -> model.setSelected (target, checkBox.isSelected());
        checkBox.addEventHandler (ActionEvent.ACTION, actionHandler);
    }

    private void detachListeners() {
        model.removeListener (modelListener);
        checkBox.removeEventHandler(ActionEvent.ACTION, actionHandler);
    }

    private void refresh() {
        nameLabel.setText (model.getName (target));

        final String description = model.getDescription (target);

        // A blank description leaves the label empty instead of formatting the template around
        // blank text.
        if (StringUtils2.isBlank (description))
            descriptionLabel.setText ("");
        else
            descriptionLabel.setText (UiStrings.printf (UiStrings.legendEntryDescriptionText$, description));

        // setSelected does not fire ActionEvent.ACTION, so refreshing the checkbox never writes
        // the selection back to the model through actionHandler.
        checkBox.setSelected (model.isSelected (target));
    }

    /// SwatchProperty Class ////////////////////////////////////////////////////

    /** Observable property for this entry's swatch <code>ColorPicker</code> instance. */
    private class SwatchProperty extends SimpleObjectProperty {

        /// Instance Data /////////////////////////////////////////////////////////

        /** Tool tip installed on the current swatch. */
        private final Tooltip tooltip = new ScreenBoundTooltip (UiStrings.legendColorPickerToolTipText$);

        /// Construction //////////////////////////////////////////////////////////

        /**
         * Constructor.
         *
         * @param swatch Initial swatch value to set.
         */
        public SwatchProperty (ColorPicker swatch) {
            // super must be the first statement, so null is only rejected on the next line.
            super (swatch);

            Preconditions.checkNotNull (swatch);

            // Disable swatch with the checkbox, attach tooltip and fix its size
            swatch.disableProperty().bind(Bindings.not(checkBox.selectedProperty()));
            Tooltip.install (swatch, tooltip);
            // This reads get(), so it must follow super(swatch). The swatch becomes a 2.2 em
            // square.
            updateSwatchSize();
        }

        private void updateSwatchSize() {
            ((ColorPicker) get()).setPrefSize (
                Sizes.em(2.2),
                Sizes.em(2.2)
            );
        }

        /// Implementation ////////////////////////////////////////////////////////

        @Override
        public void set(Object newSwatch) {
            setSwatch(((ColorPicker) newSwatch));
        }

        /**
         * Method to edit properties of swatch when the base property is swapped for a new one.
         *
         * @param newSwatch New color picker swatch to be used.
         */
        public void setSwatch(ColorPicker newSwatch) {
            ColorPicker oldSwatch = (ColorPicker) get();

            // Setting the same instance is a no-op, so the swatch still in use is never disposed
            // or unbound.
            if (newSwatch == oldSwatch) return;

            // Slot 0 of swatchPane must hold the current swatch, as placed by buildLayout; the
            // check runs only with assertions enabled.
            assert swatchPane.getChildren().get(0) == oldSwatch;

            // Only a LegendSwatch is disposed here; any other ColorPicker is just unbound and
            // loses its tooltip.
            if (oldSwatch instanceof LegendSwatch)
                ((LegendSwatch)oldSwatch).dispose();

            if (oldSwatch != null) {
                oldSwatch.disableProperty().unbind();
                Tooltip.uninstall (oldSwatch, tooltip);
            }

            // Listeners on this property are notified here, before the new swatch is placed in the
            // pane, bound or given the tooltip.
            super.set(newSwatch);

            // Calling "super.set" above this line means this event has already fired
            if (newSwatch != null) {
                // Replacing index 0 keeps the swatch in the same position within swatchPane.
                swatchPane.getChildren().set (0, newSwatch);
                newSwatch.disableProperty().bind(Bindings.not(checkBox.selectedProperty()));
                Tooltip.install (newSwatch, tooltip);
                updateSwatchSize();
            }
        }
    }
}
