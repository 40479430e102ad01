/*
 * Renders a sorted set of status icons as a single image, taken from the set's first icon, with a
 * tooltip listing the message text of every icon. The table calls updateItem, which casts the raw
 * item and delegates to updateImage. getTooltipText later reads the same item back through
 * getItem.
 */
package bratenia.ccma.compoundtable.cell;

import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.status.IconLabel.StatusMessage;
import bratenia.ccma.library.column.SortableHeaderIcon;

import com.google.common.collect.ImmutableSortedSet;

import java.util.SortedSet;

import javafx.geometry.Pos;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * TableCell showing library status icons.
 */
class ClustersCell extends DecoratedTableCell {

    private static final double maxImageHeight = Sizes.em(1.16);

    private ImageView imageView;

    public ClustersCell() {
        imageView = new ImageView();
        imageView.setPreserveRatio(true);
        setGraphic(imageView);
        setAlignment(Pos.CENTER);
    }

    public void updateImage(ImmutableSortedSet<SortableHeaderIcon> matchIcons, boolean empty) {
        super.updateItem(matchIcons, empty);

        // An empty row, a null set and an empty set all clear the image, so a reused cell never
        // shows a previous row's icon.
        Image image = (empty || (matchIcons == null) || matchIcons.isEmpty()) ? null : matchIcons.first().getImage();
        imageView.setImage(image);
        if (image != null) {
            // A fit height of -1 keeps the image's own height, while taller icons are scaled to
            // the limit and preserveRatio sets the width.
            imageView.setFitHeight(((image.getHeight() <= maxImageHeight) ? -1 : maxImageHeight));
        }
    }

    @Override
    public String getTooltipText() {
        final StringBuilder builder = new StringBuilder();
        @SuppressWarnings("unchecked")
        SortedSet<SortableHeaderIcon> matchIcons = (SortedSet<SortableHeaderIcon>) getItem();
        if ((matchIcons != null) && !matchIcons.isEmpty() && !isEmpty()) {
            for (SortableHeaderIcon icon : matchIcons) {
                StatusMessage message = icon.getSpec();
                if (message != null) {
                    builder.append(message.getText()).append("\n");
                }
            }
        }
        // Each message is followed by a newline, and trim drops the last one, so two messages A
        // and B give "A\nB".
        return builder.toString().trim();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateItem(Object item, boolean empty_) {
        updateImage((ImmutableSortedSet<SortableHeaderIcon>) item, empty_);
    }

}
