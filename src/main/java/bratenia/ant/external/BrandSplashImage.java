package bratenia.ant.external;

import bratenia.ccma.util.BrandArtwork;
import bratenia.ccma.util.ResourceLocator;
import bratenia.utils.OperatingSystem;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;

import javafx.scene.image.Image;

import org.apache.tools.ant.BuildException;

/**
 * Ant task to add branding image to splash image.
 */
public class BrandSplashImage extends AbstractImageTask {

    // Configurable ant attributes
    private Path srcFile_;

    /**
     * Sets the source file of the image to be branded.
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
                BrandArtwork.placeAt(brandedImage, 328f, 111f, 50f, false);
            brandedImage =
                BrandArtwork.placeAt(brandedImage, 12f, 270f, 10f);
            return brandedImage;
        } catch (Exception e) {
            throw new BuildException(e);
        }
    }
}
