/*
 * Walks the Export Graph wizard of a Profiler window over the sample, then writes what it returns.
 * The PNG path goes through the format, options, size and file pages. The SVG path skips the size
 * page, and a cancel returns null. Each wizard is built off the FX thread and shown on a pool
 * thread, because showAndGetResult blocks until the wizard closes. Buttons and fields are driven
 * inside FxThreads.runAndWaitSafely blocks. The settings returned are handed to the task's
 * writeExport through ProfilerSample.call, and the written files are read back.
 */
package bratenia.ccma.graphexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.graphexport.GraphExportSettings.GraphicFormat;
import bratenia.ccma.h.export.ProfilerSample;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.wizard.ui.WizardOutcome;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TextField;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export Graph, whose licence check guards its wizard and the writing of the graph: the wizard of the Profiler
 * window's chart goes through the pages that apply to the chosen format, and the graph is written as a PNG of the
 * chosen size and as an SVG, both with the version text and the logo below the chart.
 */
@Timeout(60)
class ExportGraphWizardTest
{
    /**
     * One Profiler window serves the whole class and is opened once in start.
     */
    private static AppController window;
    /**
     * Replaced by each call of show, so fields and button always act on the latest wizard.
     */
    private ExportGraphWizard wizard;

    @BeforeAll
    static void start(@TempDir Path home) throws Exception
    {
        ProfilerSample.start(home);
        window = ProfilerSample.open(ProfilerSample.SAMPLE);
        FxThreads.runAndWaitSafely(window::activate);
    }

    @Test
    void writesAPngOfTheChosenSizeAndAnSvg(@TempDir Path dir) throws Exception
    {
        // This task is used only as the target of writeExport.
        final GraphExportTask task = new GraphExportTask(window);
        CompletableFuture<WizardOutcome> result = show();
        FxThreads.runAndWaitSafely(() -> {
            assertEquals("exportGraphFormatPage", wizard.currentStep().getStepId());
            button(UiStrings.wizardNextButtonText$).fire();
            assertEquals("exportGraphOptionsPage", wizard.currentStep().getStepId());
            button(UiStrings.wizardNextButtonText$).fire();
            // The size page's first two fields are width and height: 400 by 300.
            final TextField[] size = fields();
            size[0].setText("400");
            size[1].setText("300");
            button(UiStrings.wizardNextButtonText$).fire();
            // Finish stays disabled until a file name is typed.
            assertTrue(button(UiStrings.wizardFinishButtonText$).isDisable());
            // The name is typed without an extension, and the settings come back with .png added.
            fields()[0].setText(dir.resolve("graph").toString());
            button(UiStrings.wizardFinishButtonText$).fire();
        });
        final GraphExportSettings png = (GraphExportSettings) result.get(10, TimeUnit.SECONDS);
        assertEquals(dir.resolve("graph.png"), png.getTargetFile());
        assertEquals(true, ProfilerSample.call(task, "writeExport", png));
        final BufferedImage image = ImageIO.read(png.getTargetFile().toFile());
        assertEquals(400, image.getWidth());
        // The width is exactly 400, but the height exceeds 300 because the version text and logo
        // are added below the chart.
        assertTrue(image.getHeight() > 300);

        // A vector format has no size page
        result = show();
        FxThreads.runAndWaitSafely(() -> {
            // With SVG chosen, two Next presses already reach the file page, since a vector format
            // has no size page.
            button(GraphicFormat.SVG.getText()).fire();
            button(UiStrings.wizardNextButtonText$).fire();
            button(UiStrings.wizardNextButtonText$).fire();
            assertEquals("exportGraphFilePage", wizard.currentStep().getStepId());
            fields()[0].setText(dir.resolve("graph.svg").toString());
            button(UiStrings.wizardFinishButtonText$).fire();
        });
        final GraphExportSettings svg = (GraphExportSettings) result.get(10, TimeUnit.SECONDS);
        assertEquals(true, ProfilerSample.call(task, "writeExport", svg));
        final String text = Files.readString(svg.getTargetFile());
        // of the chart's size
        final double width = ThreadBoundSupplier.getOnFxThread(() -> window.getCanvas().getWidth());
        // The SVG's width attribute equals the canvas width. The lower bound of 100 rules out a
        // chart that has not been laid out.
        assertTrue(width > 100 && text.contains("width=\"" + width + "\""), text.substring(0, 300));
        assertTrue(text.contains("v" + BuildInfo.getVersion(true)));

        result = show();
        FxThreads.runAndWaitSafely(() -> button(UiStrings.wizardCancelButtonText$).fire());
        // Cancel completes the result with null.
        assertNull(result.get(10, TimeUnit.SECONDS));
    }

    private CompletableFuture<WizardOutcome> show() throws InterruptedException
    {
        // The wizard is built on a pool thread and joined, so the constructor does not run on the
        // test thread.
        wizard = CompletableFuture.supplyAsync(() -> new ExportGraphWizard(window)).join();
        final CompletableFuture<WizardOutcome> result = CompletableFuture.supplyAsync(wizard::showAndGetResult);
        // Polls for up to 5 seconds (250 × 20 ms) until the stage shows, so the lookups that
        // follow find its nodes.
        for (int i = 0; i < 250 && !ThreadBoundSupplier.getOnFxThread(() -> wizard.getStage().isShowing()); i++)
        {
            Thread.sleep(20);
        }
        return result;
    }

    private TextField[] fields()
    {
        // Fields are returned in lookup order, which the callers take as page order.
        return wizard.currentStep().lookupAll(".text-field").stream().toArray(TextField[]::new);
    }

    private ButtonBase button(String text)
    {
        // The search covers the whole scene. Only visible buttons count, because pages that are
        // not current may still hold buttons with the same text.
        for (Node node : wizard.getStage().getScene().getRoot().lookupAll("*"))
        {
            if (node instanceof ButtonBase && text.equals(((ButtonBase) node).getText()) && node.isVisible())
            {
                return (ButtonBase) node;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
