package bratenia.ccma.common.util;

import com.google.common.base.Preconditions;

import javafx.scene.image.Image;

/**
 * Scaling of images.
 */
public final class Images
{
    private Images()
    {
    }

    /**
     * Loads an image again at another size, so that it is sharp at that size.
     *
     * @param image an image loaded from a location, such as the ones {@code BrandArtwork.load} gives.
     * @param width the width in pixels.
     * @param height the height in pixels.
     * @param minHeight the least height in pixels: a smaller size is enlarged, in proportion, to this height.
     * @param smooth true to scale with a better but slower filter.
     * @return the scaled image.
     */
    public static Image resize(Image image, double width, double height, double minHeight, boolean smooth)
    {
        Preconditions.checkArgument(image.getUrl() != null, "the image was not loaded from a location");
        double scale = height < minHeight ? minHeight / height : 1.0;
        return new Image(image.getUrl(), width * scale, height * scale, false, smooth);
    }
}
