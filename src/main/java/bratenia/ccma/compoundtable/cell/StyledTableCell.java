/*
 * Makes a ChosenFile cell's inline style follow its StyledTableRow's style set: bold, italic,
 * faded to half opacity, and transparent, empty text for MINIMAL unless ignoreMinimal is true.
 * Listeners on the row's style set and on the editing state call refreshDisplay. refreshDisplay
 * rebuilds the CSS string and, only when it has changed, reruns updateItem to redraw the text.
 * Subclasses supply only format.
 */
package bratenia.ccma.compoundtable.cell;

import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.core.ui.table.row.StyledTableRow;
import bratenia.ccma.model.ChosenFile;
import bratenia.utils.ObjectUtils;
import bratenia.utils.StringUtils2;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.TableRow;

/**
 * Abstract superclass for cell that can be styled with bold/normal, italicized/normal, faded or not.
 */
public abstract class StyledTableCell<V> extends DecoratedTableCell<ChosenFile, V> {

    /**
     * Shared by all instances: one em of padding left and right, none at top and bottom.
     */
    private static final Insets cellPadding = new Insets(0, Sizes.em(1.0), 0, Sizes.em(1.0));

    private final boolean ignoreMinimal;

    private ChangeListener styleSetListener;

    public StyledTableCell(boolean ignoreMinimal_) {
        setPadding(cellPadding);
        setAlignment(Pos.BASELINE_LEFT);

        this.ignoreMinimal = ignoreMinimal_;

        // Kept in a field so the same instance can be removed from the previous row when the cell
        // moves to another row.
        styleSetListener = (prop, oldValue_, newValue_) -> refreshDisplay();
        tableRowProperty().addListener((prop, oldValue_, newValue_) -> {
            if (oldValue_ instanceof StyledTableRow) {
                ( (StyledTableRow) oldValue_).styleSetProperty().removeListener(styleSetListener);
            }
            if (newValue_ instanceof StyledTableRow) {
                ( (StyledTableRow) newValue_).styleSetProperty().addListener(styleSetListener);
                refreshDisplay();
            }
        });

        // getStyleSet returns an empty set while the cell is editing, so entering or leaving edit
        // mode must recompute the style.
        editingProperty().addListener((prop, oldValue_, newValue_) -> refreshDisplay());
    }

    @Override
    public String getTooltipText() {
        String displayText = getDisplayText();
        return StringUtils2.isBlank(displayText) ? null : displayText;
    }

    // format is called only for a present value that is not hidden as minimal
    @Override
    public final String getDisplayText() {
        @SuppressWarnings("unchecked")
        V value = getItem();
        String displayText = null;
        // For example, a MINIMAL row with ignoreMinimal false gives ignore true, so format is
        // skipped and the text is "".
        boolean ignore = !ignoreMinimal && getStyleSet().contains(StyledTableRow.CellStyle.MINIMAL);
        if ( (value != null) && !isEmpty()) {
            displayText = (ignore) ? null : format(value);
        }
        return (displayText == null) ? "" : displayText;
    }

    /**
     * Returns display text for current value (satisfied that not null).
     */
    protected abstract String format(V value);

    private void refreshDisplay() {
        Collection<StyledTableRow.CellStyle> styles = getStyleSet();
        boolean bold = styles.contains(StyledTableRow.CellStyle.BOLD);
        boolean italicized = styles.contains(StyledTableRow.CellStyle.ITALICIZED);
        boolean faded = styles.contains(StyledTableRow.CellStyle.FADED);
        boolean ignore = !ignoreMinimal && styles.contains(StyledTableRow.CellStyle.MINIMAL);

        StringBuffer sb = new StringBuffer();
        sb.append("-fx-font-weight: ").append(bold ? "bold;" : "normal;");
        sb.append("-fx-font-style: ").append(italicized ? "italic;" : "normal;");
        sb.append("-fx-opacity: ").append(faded ? "50%;" : "100%;");
        if (ignore) {
            sb.append("-fx-text-fill: transparent;");
        }
        String newStyle = sb.toString();
        // The comparison avoids redrawing when nothing changed; updateItem is needed because the
        // display text itself depends on MINIMAL.
        if (!ObjectUtils.areEqual(getStyle(), newStyle)) {
            setStyle(newStyle);
            updateItem(getItem(), isEmpty());
        }
    }

    @SuppressWarnings("unchecked")
    private Set<StyledTableRow.CellStyle> getStyleSet() {
        TableRow tableRow = getTableRow();
        Set<StyledTableRow.CellStyle> styleSet = (tableRow instanceof StyledTableRow)
                ? (Set<StyledTableRow.CellStyle>) ( (StyledTableRow) tableRow).styleSetProperty().getValue() : null;
        // A row that is not a StyledTableRow, or has no set, yields an empty set, which gives
        // normal, fully opaque text.
        return ( (styleSet == null) || isEditing()) ? Collections.emptySet() : styleSet;
    }

}
