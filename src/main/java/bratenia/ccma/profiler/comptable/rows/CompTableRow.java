package bratenia.ccma.profiler.comptable.rows;

import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.profiler.AppController;

import javafx.scene.control.TableRow;

/**
 * A row of the Profiler's compound table that is never shown: it gives a cell rendered off screen, as for an
 * export, the compound whose values it renders.
 */
public final class CompTableRow extends TableRow<ChosenFile>
{
    /** @param window the Profiler window whose table the row belongs to */
    public CompTableRow(AppController window)
    {
        updateTableView(window.getCompTable());
    }

    /**
     * @param item the compound of the row
     * @param empty true if the row shows no compound
     */
    public void setRowItem(ChosenFile item, boolean empty)
    {
        updateItem(item, empty);
    }

    /** Detaches the row from its compound and its table. */
    public void release()
    {
        updateItem(null, true);
        updateTableView(null);
    }
}
