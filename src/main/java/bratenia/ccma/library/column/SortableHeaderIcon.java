package bratenia.ccma.library.column;

import bratenia.ccma.status.IconLabel;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

public class SortableHeaderIcon implements Comparable
{
    private final IconLabel.StatusMessage spec;
    private final int order;
    private Image image;

    /**
     * Creates a new {@link SortableHeaderIcon}.
     *
     * @param spec the spec associated with this icon; may be null to use a
     *            blank image
     * @param order the relative order for this icon
     * @param image the image associated with this icon; or null to use the
     *            spec's image
     */
    public SortableHeaderIcon(final IconLabel.StatusMessage spec, final int order, Image image)
    {
        this.spec = spec;
        if (image == null)
        {
            if (this.spec == null)
            {
                image = new WritableImage(1, 1); // blank image
            }
            else
            {
                image = spec.getStatus().getImage();
            }
        }
        this.order = order;
        this.image = image;
        assert image != null;
    }

    public IconLabel.StatusMessage getSpec()
    {
        return spec;
    }

    public Image getImage()
    {
        return image;
    }

    public int compareOrder(final SortableHeaderIcon other)
    {
        // Note that icons with higher values for order must sort to the left.
        return other.order - this.order;
    }

    @Override
    public int compareTo(Object o)
    {
        return compareOrder((SortableHeaderIcon)o);
    }
}
