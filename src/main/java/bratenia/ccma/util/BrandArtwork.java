package bratenia.ccma.util;

import bratenia.ccma.application.BuildInfo;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.collect.Maps;

import java.net.URL;
import java.util.List;
import java.util.Map;

import javafx.geometry.VPos;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.effect.Effect;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

/**
 * The suite's artwork: its icons and images, the brand's font, and the branding of splash and wordmark images.
 */
public final class BrandArtwork {

    /** The path of the suite's own icon. */
    private static final String DEFAULT_ICON_PATH = "/graphics/icons/nmrSuite/48x48/nmr.suite.png";

    /** The full name of the brand's font. */
    private static final String BRAND_FONT_NAME = "TradeGothicLTStd-Light";

    /** The colour of text placed on brand images. */
    private static final Color BRAND_TEXT_COLOR = Color.WHITE;

    /** The images loaded so far, by path. */
    private static final Map<String, Image> IMAGES = Maps.newConcurrentMap();

    /** The suite's own icon, used where nothing better is known. */
    public static final Image DEFAULT_ICON = new Image(ResourceLocator.find(DEFAULT_ICON_PATH).toExternalForm());

    private BrandArtwork() {
    }

    /**
     * @param path the class path of an image.
     * @return the image, or {@link #DEFAULT_ICON} if there is none at that path.
     */
    public static Image load(String path) {
        URL url = ResourceLocator.find(path);
        if (url == null) {
            Log.logObject("WARNING: no image at " + path);
            return DEFAULT_ICON;
        }
        return IMAGES.computeIfAbsent(path, p -> new Image(url.toExternalForm()));
    }

    /**
     * @param source an image, the class path of one, or a window whose icon stands for it.
     * @return the source's image: the image itself if it has a size, the one at the path, or the window's first
     *     icon; {@link #DEFAULT_ICON} if there is none.
     */
    public static Image load(Object source) {
        if (source instanceof Image && ((Image) source).getWidth() > 0 && ((Image) source).getHeight() > 0) {
            return (Image) source;
        }
        if (source instanceof String) {
            return load((String) source);
        }
        if (source instanceof Stage) {
            List<Image> icons = ((Stage) source).getIcons();
            if (!icons.isEmpty()) {
                return icons.get(0);
            }
        }
        return DEFAULT_ICON;
    }

    /**
     * @param path the class path of an image.
     * @return a view of the image, as the graphic of a control.
     */
    public static ImageView loadIcon(String path) {
        return new ImageView(load(path));
    }

    /** @return the effect that brightens an icon under the mouse. */
    public static Effect hoverEffect() {
        return new ColorAdjust(0.0, 0.0, 0.25, 0.0);
    }

    /**
     * Must be called on the FX thread.
     *
     * @return the brand's font; if it is not installed, the name of the font returned differs from
     *     {@code TradeGothicLTStd-Light}.
     */
    public static Font getFont() {
        return new Font(BRAND_FONT_NAME, Font.getDefault().getSize());
    }

    /**
     * Places the product's name and release version on an image. Must be called on the FX thread.
     *
     * @param image the image to brand.
     * @param x the left of the text, in pixels.
     * @param y the baseline of the text, in pixels.
     * @param size the size of the text.
     * @return a copy of the image with the text.
     */
    public static Image placeAt(Image image, float x, float y, float size) {
        return placeAt(image, x, y, size, true);
    }

    /**
     * Places the product's name on an image. Must be called on the FX thread.
     *
     * @param image the image to brand.
     * @param x the left of the text, in pixels.
     * @param y the baseline of the text, in pixels.
     * @param size the size of the text.
     * @param withVersion true to follow the name by the release version.
     * @return a copy of the image with the text.
     */
    public static Image placeAt(Image image, float x, float y, float size, boolean withVersion) {
        FxThreads.assertThread(true);
        String text = withVersion
                ? BuildInfo.productName() + " " + BuildInfo.getReleaseVersion(true)
                : BuildInfo.productName();
        Canvas canvas = new Canvas(image.getWidth(), image.getHeight());
        GraphicsContext graphics = canvas.getGraphicsContext2D();
        graphics.drawImage(image, 0, 0);
        graphics.setFont(new Font(BRAND_FONT_NAME, size));
        graphics.setFill(BRAND_TEXT_COLOR);
        graphics.setTextBaseline(VPos.BASELINE);
        graphics.fillText(text, x, y);
        SnapshotParameters parameters = new SnapshotParameters();
        parameters.setFill(Color.TRANSPARENT);
        return canvas.snapshot(parameters, null);
    }
}
