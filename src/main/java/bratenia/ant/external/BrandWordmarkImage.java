package bratenia.ant.external;

import bratenia.ccma.util.BrandArtwork;
import bratenia.ccma.util.ResourceLocator;
import bratenia.utils.OperatingSystem;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;

import javafx.scene.image.Image;

import org.apache.tools.ant.BuildException;

public final class BrandWordmarkImage extends AbstractImageTask {

    // Configurable ant attributes
    private int x_;
    private int y_;
    private float size_;
    private Path srcFile_;

    /**
     * Sets the x offset for the wordmark.
     *
     * @param x desired x offset
     */
    public void setX(String x) {
        x_ = Integer.parseInt(x);
    }

    /**
     * Sets the y offset for the wordmark.
     *
     * @param y desired y offset
     */
    public void setY(String y) {
        y_ = Integer.parseInt(y);
    }

    /**
     * Sets the size of the wordmark.
     *
     * @param size desired size
     */
    public void setSize(String size) {
        size_ = Float.parseFloat(size);
    }

    /**
     * Sets the source file to brand.
     *
     * @param srcFile file to use as source
     */
    public void setSrcFile(File srcFile) {
        srcFile_ = (srcFile == null)? null : srcFile.toPath();
    }

    @Override
    protected Image createImage() {
        try {
            // Fail here if the font isn't there.
            if (!BrandArtwork.getFont().getName().equals("TradeGothicLTStd-Light")) {

                String msg = "Error cannot create necessary font!";
                if (OperatingSystem.isMac()) {
                    msg += "\nOn OS X this means the user running the build is not logged in locally "
                           + "(owning the display) OR the font is not installed on the system!";
                }

                throw new BuildException(msg);
            }

            // Add some branding
            URL image = ResourceLocator.find(srcFile_.toString());
            if (image == null) {
                throw new BuildException("cannot modify null image!");
            }
            Image brandedImage = new Image(image.toString());
            brandedImage =
                BrandArtwork.placeAt(brandedImage, x_, y_, size_, false);
            return brandedImage;
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }
}
