package bratenia.ant.external;

import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.application.JavaFX;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.LogLevel;
import org.apache.tools.ant.util.StringUtils;

public abstract class AbstractImageTask extends Task {

    // Configurable ant attributes
    private Path targetFile_;
    private String format_ = "PNG";

    /**
     * Sets the desired output file for the image.
     *
     * @param targetFile file to write to
     */
    public void setTargetFile(File targetFile) {
        targetFile_ = (targetFile == null)? null : targetFile.toPath();
    }

    /**
     * Sets the desired format of the image.
     * <p>
     * Default value is PNG.
     *
     * @param format name of image format, per {@link ImageIO#getImageWritersByFormatName(String)}
     */
    public void setFormat(String format) {
        format_ = format;
    }

    @Override
    public void execute() {
        super.execute();

        if (targetFile_ == null) {
            throw new BuildException("targetfile attribute was not set.");
        }

        try (OutputStream out = Files.newOutputStream(targetFile_);
             BufferedOutputStream bufOut = new BufferedOutputStream(out)) {
            // Result unused; called for its side effects before any image work.
            BuildInfo.getBuildTarget();
            // The image work runs on the FX thread: start the toolkit if no application did.
            JavaFX.initialize();

            BufferedImage buf =
                ThreadBoundSupplier.getOnFxThread(
                    () -> SwingFXUtils.fromFXImage(createImage(), null));

            ImageIO.write(maybeConvertImage(buf), format_, bufOut);

            log("Wrote modified image to: " + targetFile_);
        } catch (Throwable th) {
            // Log the failure before rethrowing it.
            if (th instanceof BuildException) {
                log(th.getMessage(), LogLevel.ERR.getLevel());
            } else {
                log(th.getMessage() + ": \n" + StringUtils.getStackTrace(th), LogLevel.ERR.getLevel());
            }

            throw new BuildException("Error reading or writing image: " + th.getMessage(), th);
        }
    }

    /**
     * Create the desired image.
     *
     * @return javafx Image resulting from this execution.
     */
    protected abstract Image createImage();

    /*
     * If the source image contains alpha, but we are about to write out BMP, we
     * create a new image without alpha before writing to disk.
     */
    private BufferedImage maybeConvertImage(BufferedImage fromImage) {
        BufferedImage toImage;
        if ("bmp".equals(format_.toLowerCase()) && fromImage.getColorModel().hasAlpha()) {
            toImage = new BufferedImage(fromImage.getWidth(), fromImage.getHeight(),
                                        BufferedImage.TYPE_3BYTE_BGR);
            toImage.getGraphics().drawImage(fromImage, 0, 0, null);
        } else {
            toImage = fromImage;
        }

        return toImage;
    }
}
