package bratenia.ccma.h.export;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.dialogs.UnlicensedFeatureDialogs;
import bratenia.ccma.application.AppPaths;
import bratenia.ccma.core.io.document.file.DocumentFile;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.table.menu.ManagedTableView;
import bratenia.ccma.library.column.TableColumnSpec;
import bratenia.ccma.compoundtable.cell.DecoratedTableCell;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.app.binding.ParentWindow;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.h.comptable.columns.CompTableColumn;
import bratenia.ccma.profiler.comptable.rows.CompTableRow;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.StringUtils2;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;
import bratenia.utils.files.FileUtils;
import bratenia.utils.log.Log;
import bratenia.utils.persist.RecordWriter;
import bratenia.utils.persist.RecordWriter.Format;
import bratenia.utils.persist.StyledWriter;

import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.TableView;
import javafx.scene.paint.Color;

/**
 * Exports the contents of the compound table to a file, after prompting the user for a file path.
 */
public final class ExportCompoundTableTask extends BaseCommand
{
   private final AppController controller;

   /**
    * Constructor.
    * @param controller The application controller.
    */
   public ExportCompoundTableTask(final AppController controller)
   {
      super(false, false);

      Preconditions.checkNotNull(controller);
      this.controller = controller;
   }

   @Override
   public void run()
   {
      super.run();

      final ProjectState project = this.controller.getProjectState();
      final ParentWindow parent = this.controller.getParentWindow();
      // NO_OP lets the finally block call close even when no dialog was created.
      DelayDialog delayDialog = DelayDialog.NO_OP;
      String sigil = this.getClass().getName();

      try
      {
         // beginOperation and endOperation are paired in the finally block under the same sigil,
         // even when the license check or the export fails.
         project.beginOperation(sigil);

         // Without the license the command turns silent, so the prompt and the export are both
         // skipped.
         if (!Activation.getInstance().canSaveProfiler())
         {
            UnlicensedFeatureDialogs.showUnlicensedFeature(parent);
            this.setSilent(true);
         }

         // Prompt user for the filename.
         final Path output = this.isSilent() ? null : this.chooseExportPath();

         if (!this.isSilent() && output != null)
         {
            // Dialog will get closed in the finally block if not already disposed.
            delayDialog = DelayDialog.create(
                  ProfilerMessages.exportCompoundTableDelayDialogText$,
                  parent,
                  DelayDialog.ButtonKind.CANCEL,
                  false);

            assert !project.getUpdateScope().isActive();

            // The silent check only suppresses the failure dialog; the export itself has already
            // run.
            if (!this.exportTable(output) && !this.isSilent())
            {
               // The delay dialog is closed before the warning so it does not stay over it.
               delayDialog.close();

               Dialogs.showMessage(
                     parent,
                     ProfilerMessages.exportCompTableFailureDialogText$,
                     ProfilerMessages.exportCompTableFailureDialogTitle$,
                     Dialogs.WARNING,
                     true);
            }
         }
      }
      finally
      {
         delayDialog.close();
         project.endOperation(sigil);
      }
   }

   /**
    * Prompts user for a location and filename to which to export the table.
    * @return The path where we should save the table; Null if the user cancelled the prompt.
    */
   private Path chooseExportPath()
   {
      final DocumentFile unsavedFile = this.controller.getProjectState().getDocumentFile();
      final Path documentFile;

      if (unsavedFile.hasLocation())
      {
         documentFile = unsavedFile.getPath();
      }
      else //Generate a project path.
      {
         // For a document with no location, only its file name is kept and placed in the documents
         // directory.
         Path projectPath = FileUtils.fileName(unsavedFile.getPath());
         documentFile = AppPaths.documentDir().resolve(projectPath);
      }

      Path proposed = FileUtils.replaceExtension(
            documentFile,
            FileFormat.XLSX.getExtension(),
            FileFormat.CNX.getExtension());

      final FileChooser2 fileChooser = new FileChooser2(this.controller.getWindow());

      fileChooser.setInitialPath(proposed);
      fileChooser.getExtensionFilters().setAll(FileChooser2.XLSX_FILTER,
            FileChooser2.TSV_FILTER,
            FileChooser2.CSV_FILTER);
      fileChooser.setSelectedFilter(FileChooser2.XLSX_FILTER);
      fileChooser.setTitle(ProfilerMessages.exportCompoundTableFCDialogTitle$);

      final Path chosen = fileChooser.showSaveDialog(this.controller.getParentWindow());

      //Canceling in the dialog causes a null value to get returned instead.
      if (chosen == null)
      {
         // Going silent makes run skip the export and any dialogs.
         this.setSilent(true);
      }

      return chosen;
   }

   /**
    * Exports all the table data to the file specified in the passed-in path.
    * @param path The path to where the table should get saved.
    * @return True if the export succeeded, otherwise false.
    */
   private boolean exportTable(final Path path)
   {
      Preconditions.checkNotNull(path);

      final AppController controller = this.controller;

      final List<ChosenFile> files = new ThreadBoundSupplier<List<ChosenFile>>()
         {
            public ImmutableList<ChosenFile> fetchItems()
            {
               // This copies the items, so later changes to the table do not alter the rows being
               // exported.
               return ImmutableList.copyOf(controller.getCompTable().getItems());
            }

            @Override public ImmutableList<ChosenFile> supply()
            {
               return this.fetchItems();
            }
         }.evaluate();

      @SuppressWarnings("unchecked")
      final List<TableColumn<ChosenFile, ?>> visibleCols = new ThreadBoundSupplier<List<TableColumn<ChosenFile, ?>>>()
         {
            public List<TableColumn<ChosenFile, ?>> visibleColumns()
            {
               // Only visible columns are exported, in the table's current column order.
               return ImmutableList.copyOf(Collections2.filter(
                     controller.getCompTable().getColumns(),
                     TableColumnBase::isVisible));
            }

            @Override public List<TableColumn<ChosenFile, ?>> supply()
            {
               return this.visibleColumns();
            }
         }.evaluate();

      final boolean didWrite;

      // Nothing to export without rows and visible columns.
      if (files.size() == 0 || visibleCols.size() == 0)
      {
         // Returning false makes run show the failure dialog.
         Log.logObject("ERROR: no table data available to export");
         didWrite = false;
      }
      else
      {
         final List<ColumnCell> columnCells = new ThreadBoundSupplier<List<ColumnCell>>()
            {
               protected List<ColumnCell> createCells()
               {
                  return ImmutableList.copyOf(Lists.<TableColumn<ChosenFile, ?>, ColumnCell>transform(
                        visibleCols,
                        columnCell -> new ColumnCell(columnCell)));
               }

               @Override protected List<ColumnCell> supply()
               {
                  return this.createCells();
               }
            }.evaluate();

         // The cells are disposed even when writeTable throws.
         try
         {
            //This writes the document.
            didWrite = this.writeTable(path, columnCells, files);
         }
         finally
         {
            //Detach the cells from the table again.
            FxThreads.runAndWaitSafely(() -> columnCells.forEach(columnCell -> columnCell.dispose()));
         }
      }

      return didWrite;
   }

   /**
    * Writes a manually assembled table to the file identified by the path.
    * @param path The path to the destination file.
    * @param columns The column cells used for collecting per-cell values.
    * @param files The files represented by each row, in visual order.
    * @return True if the operation was successful, otherwise false.
    */
   private boolean writeTable(
         final Path path,
         final List<ColumnCell> columns,
         final List<ChosenFile> files)
   {
      Preconditions.checkNotNull(path);
      // These checks match the empty-data guard in exportTable.
      Preconditions.checkArgument(!columns.isEmpty());
      Preconditions.checkArgument(!files.isEmpty());

      boolean success = true;

      // XLSX stays the format when the path matches none of the three known extensions.
      RecordWriter.Format outputFormat = Format.XLSX;

      if (FileFormat.XLSX.matches(path))
      {
         outputFormat = Format.XLSX;
      }
      else if (FileFormat.TSV.matches(path))
      {
         outputFormat = Format.TSV;
      }
      else if (FileFormat.CSV.matches(path))
      {
         outputFormat = Format.CSV;
      }

      // The stream is opened with the default options, so an existing file at the path is
      // truncated. The writer is closed before the stream.
      try (final OutputStream stream = Files.newOutputStream(path);
            final RecordWriter writer = RecordWriter.create(
                  stream,
                  outputFormat,
                  Prefs.getBoolean("platform.output.tabular.writebom")))
      {
         //Header row.
         final String[] header = this.extractRow(null, columns);

         writer.writeCells(header);

         // Find the color column by its header text.
         final int colorColumn = new ThreadBoundSupplier<Integer>()
         {
            protected Integer findColorColumn()
            {
               int index = -1;

               for (int i = 0; i < columns.size(); i++)
               {
                  ColumnCell columnCell = columns.get(i);

                  // The color column is matched against the header text that cellText(null)
                  // produced. The loop does not stop, so the last match wins; with no match the
                  // index stays -1 and no cell gets colored.
                  if (columnCell.cellText(null).equals(CompTableColumn.COLOR.getHeaderText(false)))
                  {
                     index = i;
                  }
               }

               return index;
            }

            @Override protected Integer supply()
            {
               return this.findColorColumn();
            }
         }.evaluate();

         // This counts data rows only, starting at 1 for the first row after the header.
         int rowCount = 1;
         // Widths are fixed after the ninth data row, or after the last row if there are fewer.
         // With 4 rows this happens after row 4; with 20 rows it happens after row 9.
         int logCutoff = Math.min(9, files.size());

         // This is set before any data row is written.
         if (writer instanceof StyledWriter) ((StyledWriter) writer).setDefaultColumnWidth(-1);

         for (final ChosenFile file : files)
         {
            final String[] row = this.extractRow(file, columns);

            for (int i = 0; i < row.length; i++)
            {
               // Coloring applies only when the writer is a StyledWriter; other writers get plain
               // fields.
               if (i == colorColumn && writer instanceof StyledWriter)
               {
                  String color = row[i];
                  // Color cells hold hex text without the leading '#'. Blank text gives no color.
                  // Color.web throws IllegalArgumentException for text it cannot parse, and the
                  // IOException handler below does not catch that.
                  Color clr = StringUtils2.isBlank(color) ? null : Color.web("#" + color);
                  ((StyledWriter) writer).writeColoredCell(row[i], clr);
               }
               else
               {
                  writer.writeField(row[i]);
               }
            }

            //Set the sizes once the first rows (at most nine) are written.
            if (rowCount == logCutoff && writer instanceof StyledWriter)
            {
               for (int i = 0; i < columns.size(); i++)
               {
                  ((StyledWriter) writer).setColumnWidth(i, -1);
               }

               ((StyledWriter) writer).setDefaultRowHeight(-1);
            }

            rowCount++;

            writer.endRecord();
         }
      }
      catch (final IOException ex)
      {
         Log.logWithThrowable("ERROR while exporting table:", ex);
         success = false;
      }

      return success;
   }

   /**
    * Assembles a row by passing the selected chosen file value to each cell.
    * @param selectedFile The target file of the record to output.
    * @param columns The collection of cell values for each output column.
    * @return The collection of textual display values rendered for the one row.
    */
   private String[] extractRow(final ChosenFile selectedFile, final Iterable<ColumnCell> columns)
   {
      return new ThreadBoundSupplier<String[]>()
         {
            public String[] collectCells()
            {
               List<String> cells = new ArrayList<>();

               for (final ColumnCell columnCell : columns)
               {
                  cells.add(columnCell.cellText(selectedFile));
               }

               return cells.toArray(new String[0]);
            }

            @Override public String[] supply()
            {
               return this.collectCells();
            }
         }.evaluate();
   }

   /**
    * This façade class is used to render table cells that don't exist.
    */
   private static class ColumnCell
   {
      private final DecoratedTableCell<ChosenFile, Object> cellEditor;
      private final CompTableRow tableRow;

      /**
       * Constructor.
       * @param column The column for which to build a cell.
       */
      @SuppressWarnings("unchecked")
      public ColumnCell(final TableColumn<ChosenFile, ?> column)
      {
         Preconditions.checkNotNull(column);
         // ColumnCell asserts the thread here and in cellText, so every call into it goes through
         // a ThreadBoundSupplier or FxThreads.
         FxThreads.assertThread(true);

         // This assumes the column belongs to a ManagedTableView whose host is an AppController.
         final ManagedTableView tableView = (ManagedTableView) column.getTableView();

         this.cellEditor = (DecoratedTableCell<ChosenFile, Object>) ((TableColumn<ChosenFile, Object>) column)
               .getCellFactory().call((TableColumn<ChosenFile, Object>) column);
         this.tableRow = new CompTableRow((AppController) tableView.getHost());

         // The cell is attached to the view, the column and a private row, so it renders as if it
         // sat in the table.
         this.cellEditor.markRegistered();

         this.cellEditor.updateTableView((TableView<ChosenFile>) tableView);
         this.cellEditor.updateTableColumn((TableColumn<ChosenFile, Object>) column);
         this.cellEditor.updateTableRow(this.tableRow);
      }

      /**
       * Detaches the cell editor from the table again.
       */
      public void dispose()
      {
         // The item is cleared first, and then the links are undone in the reverse order of
         // attaching.
         this.cellEditor.updateItem(null, true);
         this.cellEditor.updateTableRow(null);
         this.cellEditor.updateTableColumn(null);
         this.cellEditor.updateTableView(null);
         this.cellEditor.onRowReady();
         this.tableRow.release();
      }

      /**
       * Fetches the textual display value for the column cell for the selected file.
       * @param targetFile The file whose record to examine. Or null to fetch the column header.
       * @return The textual display value for the column cell for the selected file.
       */
      @SuppressWarnings("unchecked")
      public String cellText(final ChosenFile targetFile)
      {
         final TableColumn<ChosenFile, Object> column;
         final String cellText;

         FxThreads.assertThread(true);

         column = this.cellEditor.getTableColumn();

         // A null file is the only way to ask for the header text, which is why writeTable passes
         // null to build its header row.
         if (targetFile == null) //Extract the column header instead.
         {
            String header;

            // A blank header text falls back to the column spec's header text, which assumes the
            // column's user data is a TableColumnSpec.
            if (StringUtils2.isBlank(column.getText()))
            {
               header = ((TableColumnSpec<ChosenFile>) column.getUserData()).getHeaderText(true);
            }
            else
            {
               header = column.getText();
            }

            cellText = header;
         }
         else
         {
            final Object value;
            final CellDataFeatures<ChosenFile, Object> cellDataFeatures;

            cellDataFeatures = new CellDataFeatures<ChosenFile, Object>(column.getTableView(), column, targetFile);
            // The value comes from the column's own cell value factory, the same route the table
            // uses, so the export sees the same value the table would.
            value = column.getCellValueFactory().call(cellDataFeatures).getValue();

            // The row is pointed at this file before updateItem, so the display text read below
            // comes from a cell whose row and item both refer to the same file.
            this.tableRow.setRowItem(targetFile, targetFile == null);
            this.cellEditor.updateItem(value, value == null);
            cellText = this.cellEditor.getDisplayText();
         }

         return cellText;
      }
   }
}
