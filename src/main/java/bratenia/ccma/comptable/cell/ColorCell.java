/*
 * Shows a row's Color as a small swatch button and, when the user picks a color, sends that color
 * to the app as an AdjustColorCommand for the row's compound. The swatch is created when the cell
 * is attached to a table and disposed when the row is reset, and its listeners are added and
 * removed with it. A static property shared by every ColorCell records the last hovered cell, so
 * hovering a different cell hides the popup of every swatch still listening.
 */
package bratenia.ccma.comptable.cell;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.table.menu.ManagedTableView;
import bratenia.ccma.compoundtable.cell.DecoratedTableCell;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ColorPopupButton;
import bratenia.ccma.h.b.a.adjust.AdjustColorCommand;
import bratenia.utils.ColorUtils;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableRow;
import javafx.scene.paint.Color;

class ColorCell extends DecoratedTableCell<ChosenFile, Color> {
   /**
    * Shared by all instances and holds the hashCode of the most recently hovered cell; each swatch
    * hides its popup on any change, while hovering the same cell again sets an equal value and
    * fires nothing.
    */
   private static final ObjectProperty activeCellKey = new SimpleObjectProperty();
   private ColorSwatchButton swatch;
   private ChangeListener activeListener;
   private ChangeListener hoverListener;
   private ChangeListener rowListener;
   
   public ColorCell() {

   }
   
   @Override
   public void onRowReady() {
      // A row reset disposes the old swatch and its listeners first, so the swatch rebuilt in
      // onTableAttached never runs alongside a stale one still listening to the shared key.
      if (swatch != null) {
         swatch.dispose();
         swatch = null;
      }
      super.onRowReady();
   }
   
   @Override
   public void onTableAttached(final ManagedTableView table) {
      super.onTableAttached(table);
      // The swatch reads the data model here, and its bindListeners reads the current table row,
      // which it asserts is already set.
      swatch = new ColorSwatchButton((AppController) getDataModel());
      setGraphic(swatch);
      setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      setAlignment(Pos.CENTER);
      // Pushes the item the cell already holds into the new swatch, so the picker is not left
      // blank until the next update.
      updateSwatch(getItem(), isEmpty());
   }

   @Override
   public String getDisplayText() {
      return this.getItem() == null ? "" : ColorUtils.toHex(this.getItem());
   }
   
   /**
    * Both updateItem and onTableAttached go through here: the base cell is updated first, then the
    * picker gets the color, or null for an empty cell or a null item.
    */
   public void updateSwatch(final Color item, final boolean empty) {
      super.updateItem(item, empty);
      swatch.getPicker().setColor(item == null || empty ? null : item);
   }
   
   @Override
   public void updateItem(Color item, final boolean empty) {
      updateSwatch(item, empty);
   }
   
   private class ColorSwatchButton extends ColorPopupButton {
      
      public ColorSwatchButton(final AppController app) {
         super(app);
         this.getPicker().defaultColorProperty().set(Color.WHITE);
         this.getPicker().allowNullProperty().set(true);
         this.setPrefHeight(Sizes.em(1.5));
         this.setPrefWidth(Sizes.em(2.5));
         bindListeners();
      }
      
      @Override
      public void dispose() {
         unbindListeners();
         super.dispose();
      }
      
      private void bindListeners() {
         final AppController app = (AppController) ColorCell.this.getDataModel();
         // The color now held by the picker is read, the picker is cleared, and that color is sent
         // for this cell's compound; nothing happens while there is no compound or no app.
         this.getPicker().setOnColorChosen(event -> {
            final CompoundKey key = ColorCell.this.getCompound();
            if (key == null || app == null) return;
            final Color old = this.getPicker().getColor();
            this.getPicker().setColor(null);
            app.execute(AdjustColorCommand.ofItemColor(app, key, old));
         });
         ColorCell.this.hoverListener = (ChangeListener<Boolean>) (ov, old, newValue) -> {
            if (newValue) {
               activeCellKey.set(ColorCell.this.hashCode());
            }
         };
         ColorCell.this.hoverProperty().addListener(ColorCell.this.hoverListener);
         ColorCell.this.activeListener = (ChangeListener) (ov, old, newValue) -> this.getPopup().hide();
         activeCellKey.addListener(ColorCell.this.activeListener);
         final TableRow row = (TableRow) ColorCell.this.tableRowProperty().get();
         assert row != null;
         // Hides the swatch on empty rows; rowListener moves this binding when the cell is reused
         // on another row, and leaves it unbound when the row becomes null.
         this.visibleProperty().bind(row.emptyProperty().not());
         ColorCell.this.rowListener = new ChangeListener<TableRow>() {
            @Override
            public void changed(final ObservableValue<? extends TableRow> ov, final TableRow oldTable,
                  final TableRow newTable) {
               ColorSwatchButton.this.visibleProperty().unbind();
               if (newTable != null) {
                  ColorSwatchButton.this.visibleProperty().bind(newTable.emptyProperty().not());
               }
            }
         };
         ColorCell.this.tableRowProperty().addListener(ColorCell.this.rowListener);
      }
      
      private void unbindListeners() {
         this.getPicker().setOnColorChosen(null);
         ColorCell.this.hoverProperty().removeListener(ColorCell.this.hoverListener);
         activeCellKey.removeListener(ColorCell.this.activeListener);
         this.visibleProperty().unbind();
         ColorCell.this.tableRowProperty().removeListener(ColorCell.this.rowListener);
      }
   }
}
