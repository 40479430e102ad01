package bratenia.ccma.core.ui.table.row;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableRow;

/**
 * A table row whose cells are drawn in the styles of its style set: bold, italic, faded, or with their text hidden.
 *
 * @param <T> the type of the row's item.
 */
public class StyledTableRow<T> extends TableRow<T>
{
    /** The ways a row's cells may be drawn. */
    public enum CellStyle
    {
        /** Bold text. */
        BOLD,
        /** Italic text. */
        ITALICIZED,
        /** Half transparent. */
        FADED,
        /** Text hidden, except in the cells that always show it. */
        MINIMAL
    }

    private final ObjectProperty<Set<CellStyle>> styleSet = new SimpleObjectProperty<>(this, "styleSet",
        ImmutableSet.of());

    /** @return the styles the row's cells are drawn in; never holds null. */
    public ObjectProperty<Set<CellStyle>> styleSetProperty()
    {
        return styleSet;
    }
}
