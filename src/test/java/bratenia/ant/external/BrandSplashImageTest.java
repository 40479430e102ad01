package bratenia.ant.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import bratenia.ccma.application.JavaFX;
import bratenia.ccma.util.BrandArtwork;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The splash task of the README's Ant example, on the shipped brand artwork. */
class BrandSplashImageTest
{
    @Test
    void theSplashIsBrandedWithTheBrandFontOrRefusedWithoutIt(@TempDir Path dir) throws Exception
    {
        BrandSplashImage task = new BrandSplashImage();
        task.setProject(new Project());
        task.setSrcFile(new File("/graphics/brand/splash.png"));
        File target = dir.resolve("splash.png").toFile();
        task.setTargetFile(target);

        JavaFX.initialize();
        // The expected result depends on whether the brand font is available here. The font is
        // read on the FX thread, which is why the toolkit is started on the line above.
        if (ThreadBoundSupplier.getOnFxThread(() -> BrandArtwork.getFont().getName()).equals("TradeGothicLTStd-Light"))
        {
            task.execute();
            assertEquals(900, ImageIO.read(target).getWidth());
        }
        else
        {
            BuildException refused = assertThrows(BuildException.class, task::execute);
            // Without the font the task fails, and its BuildException message carries the text of
            // the underlying RuntimeException.
            assertEquals("Error reading or writing image: java.lang.RuntimeException: Error cannot create necessary font!",
                refused.getMessage());
        }
    }
}
