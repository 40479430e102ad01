package bratenia.ccma.comptable.cell;

import bratenia.ccma.compoundtable.cell.CellFactoryAssigner;
import bratenia.ccma.h.comptable.columns.CompTableColumn;

import javafx.scene.control.TableColumn;

/**
 * Worker class responsible for assigning new cell factories to CompTable columns
 */
public final class ColumnCellFactory extends CellFactoryAssigner
{
    public ColumnCellFactory()
    {
        this.init();
    }

    /** {@inheritDoc} */
    @Override
    public void reset()
    {
        this.cleanup();
        super.reset();
    }

    /**
     * A convenience method for all common tasks for the constructors. Does nothing at this time.
     */
    private void init()
    {
        // No listeners to install
    }

    /**
     * A convenience method for cleaning up in {@code reset()}.
     * Does nothing at this time.
     */
    private void cleanup()
    {
        // No listeners to remove
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})  // no templates for this column
    public boolean installCellFactory(TableColumn column)
    {
        CompTableColumn type = (column.getUserData() instanceof CompTableColumn) ? (CompTableColumn)column.getUserData() : null;
        if (type == null)
            return super.installCellFactory(column);
        switch (type)
        {
            case CONCENTRATION:
                column.setCellFactory((tc) -> new ConcentrationCell());
                break;
            case MAXIMUM_CONC:
                column.setCellFactory((tc) -> new ConcentrationCell2());
                break;
            case COLOR:
                column.setCellFactory((tc) -> new ColorCell());
                break;
            case AREA:
                column.setCellFactory((tc) -> new UnknownAwareRightCell());
                break;
            case MATCHED:
                column.setCellFactory((tc) -> new MatchedCell());
                break;
            case AUTOFIT:
                column.setCellFactory((tc) -> new AutofitCell());
                break;
            case TRANSFORMED:
                column.setCellFactory((tc) -> new TransformedCell());
                break;
            case STARRED:
                column.setCellFactory((tc) -> new StarredCell());
                break;
            case PINNED:
                column.setCellFactory((tc) -> new PinnedCell());
                break;
            default:
                break;
        }
        return true;
    }
}
