/*
 * Displays a compound's concentration in the project's unit and lets the user edit it in place,
 * turning a confirmed value into an AdjustConcAction. Editing starts from Enter on the table when
 * this cell's compound is the selected row, and it is refused unless the compound is peak-based
 * and, for mg/dL, has a known molecular weight. The editor is a NumberField bounded from zero to
 * the maximum concentration in the current unit. While editing, a press on another cell, a loss of
 * focus or a change of the concentration unit setting cancels the edit. The key handler, mouse
 * filter and unit listener live on whichever table holds the cell and are moved when that table
 * changes.
 */
package bratenia.ccma.comptable.cell;

import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.ConcentrationUnit;
import bratenia.ccma.chemistry.MolecularWeight;
import bratenia.ccma.chemistry.NumberFormatSpec;
import bratenia.ccma.compound2.FitStyle;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.core.model.info.CompoundDatabase;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.CompoundInfoSource;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.core.ui.control.field.NumberField;
import bratenia.ccma.table.menu.ManagedTableView;
import bratenia.ccma.compoundtable.cell.StyledTableCell;
import bratenia.ccma.format.PrecisionFormat;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.h.b.a.adjust.AdjustConcAction;
import bratenia.ccma.profiler.table.CompTable;
import bratenia.ccma.h.comptable.columns.CompTableColumn;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.TextAlignment;

class ConcentrationCell extends StyledTableCell<Double> {
   /**
    * Base input specs per unit; startEdit copies one with per-compound bounds, and the micromolar
    * spec uses 1, 1 where the other two use 4, 4.
    */
   private static final NumberFormatSpec mmolSpec = NumberFormatSpec.ofDouble(0, Double.POSITIVE_INFINITY, 4, 4);
   private static final NumberFormatSpec mgSpec = NumberFormatSpec.ofDouble(0, Double.POSITIVE_INFINITY, 4, 4);
   private static final NumberFormatSpec microMolSpec = NumberFormatSpec.ofDouble(0, Double.POSITIVE_INFINITY, 1, 1);
   private final PrecisionFormat formatter = new PrecisionFormat(ConcentrationUnit.MMOL_PER_LITRE);
   private ConcentrationTextField editor = null;
   private StateListener unitListener = null;
   private EventHandler keyHandler = null;
   private ChangeListener tableViewListener;
   private EventHandler mouseFilter = null;
   
   ConcentrationCell() {
      super(true);
      setEditable(true);
      setAlignment(Pos.BASELINE_RIGHT);
      // getStyleSet creates the key handler, unit listener and mouse filter and starts watching
      // tableViewProperty, so the first table the cell joins gets all three registered.
      getStyleSet();
   }
   
   @Override
   public void onRowReady() {
      // After this the cell no longer follows moves to another table, because the
      // tableViewProperty listener is added only from the constructor.
      unregisterTableListeners();
      super.onRowReady();
   }
   
   private void getStyleSet() {
      keyHandler = (EventHandler<KeyEvent>) event -> {
		 // Every cell in the table registers this handler, so matching the selected file's key
		 // against this cell's compound means only the cell showing the selected compound starts
		 // the edit.
		 if (event.getCode() == KeyCode.ENTER) {
       ManagedTableView table = (ManagedTableView) getTableView();
			 ChosenFile file = table.getSelectionModel().getSelectedItem();
			 if (file != null && isVisible() && getTableColumn() != null && getTableColumn().isVisible() && file.getKey().equals(getCompound())) {
			   table.edit(getTableRow().getIndex(), getTableColumn());
			   event.consume();
        }
		 }
      };
      // A change of the project's concentration unit ends any open edit, whose bounds and spec
      // were built for the old unit.
      unitListener = state -> cancelEdit();
      mouseFilter = (EventHandler<MouseEvent>) event -> {
         // if editing is happening
         if (isEditing()) {
            final EventTarget target = event.getTarget();
            // a press on another cell of the table ends the edit
            if (target instanceof Node) {
               Node cursor = (Node) target;
               do {
                  if (cursor instanceof TableCell) {
                     if (cursor != ConcentrationCell.this) {
                        editor.discardInput();
                        if (isEditing()) {
                           cancelEdit();
                        }
                     }
                     return;
                  }
                  cursor = cursor.getParent();
               } while (cursor != null && !(cursor instanceof TableView));
            }
         }
      };
      // Moves all three registrations from the old table to the new one; the unit listener is
      // changed only when the table has a host app.
      tableViewListener = (ChangeListener<TableView>) (ov, oldTable, newTable) -> {
         if (oldTable != null) {
            oldTable.removeEventHandler(KeyEvent.KEY_PRESSED, this.keyHandler);
            final AppController app = (AppController) ((ManagedTableView) oldTable).getHost();
            if (app != null) app.getProjectState().removeListener(this.unitListener);
            oldTable.removeEventFilter(MouseEvent.MOUSE_PRESSED, this.mouseFilter);
         }
         if (newTable != null) {
            newTable.addEventHandler(KeyEvent.KEY_PRESSED, this.keyHandler);
            final AppController app = (AppController) ((ManagedTableView) newTable).getHost();
            if (app != null) app.getProjectState().addListener(this.unitListener, ProjectState.SettingKey.CONC_UNIT);
            newTable.addEventFilter(MouseEvent.MOUSE_PRESSED, this.mouseFilter);
         }
      };
      this.tableViewProperty().addListener(tableViewListener);
   }
   
   private void unregisterTableListeners() {
      final ManagedTableView table = (ManagedTableView) getTableView();
      if (table != null) {
		  table.removeEventHandler(KeyEvent.KEY_PRESSED, keyHandler);
        ((AppController) table.getHost()).getProjectState().removeListener(this.unitListener);
        table.removeEventFilter(MouseEvent.MOUSE_PRESSED, this.mouseFilter);
      }
      this.tableViewProperty().removeListener(this.tableViewListener);
   }
   
   @Override
   protected String format(final Double valueToFormat) {
      String displayValue = null;
      if (valueToFormat == CompTable.UNKNOWN_VALUE) {
         displayValue = ProfilerMessages.unknownTableText$;
      } else {
         // The shared formatter's unit is reset from the project on every call, so a unit change
         // shows on the next redraw.
         final ConcentrationUnit unit = ((AppController) getDataModel()).getProjectState().getConcentrationUnit();
         formatter.setUnitValue(unit);
         displayValue = formatter.format(valueToFormat);
      }
      return displayValue;
   }
   
   @Override
   public void startEdit() {
      final ProjectState project = ((AppController) getDataModel()).getProjectState();
      final MetaProfile metaProfile = project.getMetaProfile();
      final CompoundInfoSource infoSource = ChangeManager.getInfoSource();
      final CompoundKey key = getCompound();
      final ChosenFile file = key == null ? null : infoSource.getCompound(key);
      // Fit style comes from the loaded file when the info source has it, otherwise from the
      // project's meta profile.
      final FitStyle fitStyle = file == null ? metaProfile.getFitStyle(key) : file.getFitStyle();
      // Editing is refused for a null item, an empty row, a non-editable cell, a compound that is
      // not PEAK_BASED, mg/dL without a known molecular weight, or no compound key.
      if (getItem() == null || getTableRow().isEmpty() || !isEditable() || fitStyle != FitStyle.PEAK_BASED || !canEditInline() || key == null) return; // forbidden to edit inline
      NumberFormatSpec formatSpec = null;
      final ConcentrationUnit unit = project.getConcentrationUnit();
      final MolecularWeight mw = file != null ? CompoundDatabase.lookup(file.getCompoundId()).getMolecularWeight() : MolecularWeight.UNKNOWN;
      assert !mw.isUnknown() || unit != ConcentrationUnit.MG_PER_DLITRE;
      final double min = 0;
      // The maximum is Concentration.MAXIMUM expressed in the current unit with the compound's
      // molecular weight; min and max are then copied into that unit's spec.
      final double max = Concentration.MAXIMUM.getValueIn(unit, mw);
      switch (unit) {
         case MMOL_PER_LITRE:
            formatSpec = NumberFormatSpec.copyWith(min, max, mmolSpec);
            break;
         case MG_PER_DLITRE:
            formatSpec = NumberFormatSpec.copyWith(min, max, mgSpec);
            break;
         case MICROMOL_PER_LITRE:
            formatSpec = NumberFormatSpec.copyWith(min, max, microMolSpec);
      }
      assert formatSpec != null;
      editor = new ConcentrationTextField(formatSpec);
      // The editor starts with the cell's current value, or empty when that value is the unknown
      // marker.
      editor.discardInput();
      setText(null);
      setGraphic(editor);
      setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      // Focus is requested on a later pulse, after the editor is set as the graphic and the edit
      // has started.
      FxThreads.runLater(editor::requestFocus);
      final ManagedTableView table = (ManagedTableView) getTableView();
      table.scrollToColumn(table.getColumn(CompTableColumn.CONCENTRATION));
      ((CompTable) table).setEditor(editor);
      super.startEdit();
   }
   
   public void commitValue(final Double newValue) {
      // The base commit runs first, then the value is sent as a command. Example: 2.5 in
      // MMOL_PER_LITRE becomes Concentration.ofUnit(2.5, MMOL_PER_LITRE, mw, false), while null or
      // the unknown marker becomes Concentration.UNKNOWN.
      super.commitEdit(newValue);
      final AppController app = (AppController) getDataModel();
      final CompoundKey key = getCompound();
      final ChosenFile file = ChangeManager.getInfoSource().getCompound(key);
      final MolecularWeight mw = file != null ? CompoundDatabase.lookup(file.getCompoundId()).getMolecularWeight() : MolecularWeight.UNKNOWN;
      final ConcentrationUnit unit = app.getProjectState().getConcentrationUnit();
      final double m = newValue == null ? CompTable.UNKNOWN_VALUE : newValue.doubleValue();
      app.execute(AdjustConcAction.ofConcentration(app, key, m == CompTable.UNKNOWN_VALUE ? Concentration.UNKNOWN : Concentration.ofUnit(m, unit, mw, false), true));
      setGraphic(null);
      setContentDisplay(ContentDisplay.TEXT_ONLY);
      ((CompTable) getTableView()).setEditor(null);
      // Redraws now and again on the next pulse, so the text is also rebuilt from whatever item
      // the cell holds after the command has run.
      updateItem(getItem(), isEmpty());
      FxThreads.runLater(() -> updateItem(getItem(), isEmpty()));
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void cancelEdit() {
      super.cancelEdit();
      setGraphic(null);
      setContentDisplay(ContentDisplay.TEXT_ONLY);
      // The null check covers a cancel that arrives after the cell has left its table, such as a
      // deferred focus-loss callback.
      if (getTableView() != null) ((CompTable) getTableView()).setEditor(null);
      updateItem(getItem(), isEmpty());
   }
   
   private boolean canEditInline() {
      boolean inline = true;
      // Only mg/dL needs a molecular weight; with that unit, editing is allowed only when the
      // compound is found and its weight is known. Example: a compound missing from the info
      // source gives MolecularWeight.UNKNOWN, so false.
      if (((AppController) getDataModel()).getProjectState().getConcentrationUnit() == ConcentrationUnit.MG_PER_DLITRE) {
         inline = false;
         final CompoundKey key = getCompound();
         if (key != null) {
            final ChosenFile file = ChangeManager.getInfoSource().getCompound(key);
            final MolecularWeight mw = file != null ? CompoundDatabase.lookup(file.getCompoundId()).getMolecularWeight() : MolecularWeight.UNKNOWN;
            inline = !mw.isUnknown();
         }
      }
      return inline;
   }
   
   @Override
   public void commitEdit(final Double object) {
      // Commits started by the table also go through commitValue, so they dispatch the
      // AdjustConcAction too.
      commitValue(object);
   }
   
   private class ConcentrationTextField extends NumberField {
      public ConcentrationTextField(final NumberFormatSpec spec) {
         super(spec);
         ConcentrationCell.this.setTextAlignment(TextAlignment.RIGHT);
         getStyleClass().addAll(new String[]{"compound-selection-line", "cluster-axis-triangles", "compound-rects"});
         // The focus state is read again on the later pulse, so a focus loss regained before it
         // runs keeps the edit open.
         focusedProperty().addListener((ChangeListener<Boolean>) (value, oldValue, newValue) -> FxThreads.runLater(() -> {
            if (!value.getValue()) {
               discardInput();
               if (ConcentrationCell.this.isEditing()) {
                  cancelEdit();
               }
            }
         }));
         setOnAction(event -> {
            if (ConcentrationCell.this.isEditing()) {
               final AppController app = (AppController) ConcentrationCell.this.getDataModel();
               // Text matching UNKNOWN_STRINGS commits the unknown marker; other text that is not
               // a number keeps the edit open; a compound that needs fitting cancels instead of
               // committing.
               final boolean unknown = UNKNOWN_STRINGS.contains(getText().trim().toLowerCase());
               final Number value = getValue();
               if (!unknown && value == null) {
                  // not a concentration: the edit stays open until it is corrected or cancelled
                  event.consume();
               }
               else if (AdjustConcAction.needsFitting(app, Sets.newHashSet(ConcentrationCell.this.getCompound()))) ConcentrationCell.this.cancelEdit();
               else ConcentrationCell.this.commitValue(unknown ? CompTable.UNKNOWN_VALUE : value.doubleValue());
            }
         });
         addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.ESCAPE) {
               // After Enter or Escape, focus returns to the table on a later pulse, so the keys
               // that follow reach the table.
               FxThreads.runLater(() -> ConcentrationCell.this.getTableView().requestFocus());
            }
         });
      }

      /** Shows the cell's concentration again in place of what was typed. */
      void discardInput() {
         final Double item = ConcentrationCell.this.getItem();
         setValue(item == null || item == CompTable.UNKNOWN_VALUE ? null : item);
      }
   }

   /**
    * Input is trimmed and lowercased before lookup, so empty or whitespace-only text also counts
    * as unknown; every entry is stored in lowercase.
    */
   private static final Set UNKNOWN_STRINGS = ImmutableSet.of(ProfilerMessages.unknownTableText$.toLowerCase(), "", "---", "--", "-", "?", "??",
         "unknown", "na", "n/a", "null", "none");
}
