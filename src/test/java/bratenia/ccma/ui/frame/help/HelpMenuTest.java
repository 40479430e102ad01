/*
 * Drives the Help menu of a processor module window end to end. Each test opens a fresh
 * ProcessorHost on the FX thread and fires one Help item by its index. It then polls the open
 * windows until the dialog or chooser that the item shows appears, and answers it. The application
 * runs unlicensed in a temporary home that is set up once for the class, and the host's stage is
 * closed after every test. The helpers helpMenu, fire and await are shared by the tests, and
 * await's polling limits how long a test waits for the UI.
 */
package bratenia.ccma.ui.frame.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.processor.ProcessorHost;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A module window has the Help menu, and its items do their jobs. */
class HelpMenuTest
{
    /**
     * Set afresh before each test. The methods fire, helpMenu and await read it, and await skips
     * its stage when it looks for new windows.
     */
    private ProcessorHost host;

    /**
     * Runs once for the class with a JUnit temporary directory as the home, so one unlicensed
     * start serves all four tests.
     */
    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
    }

    @BeforeEach
    void open()
    {
        // The host is built and activated on the FX thread, and the value is handed back to the
        // test thread.
        host = ThreadBoundSupplier.getOnFxThread(() -> {
            ProcessorHost processor = new ProcessorHost();
            processor.activate();
            return processor;
        });
    }

    @AfterEach
    void close()
    {
        FxThreads.runAndWaitSafely(() -> host.getStage().close());
    }

    @Test
    void theHelpMenuHoldsItsItemsAndAboutShowsTheVersion() throws InterruptedException
    {
        List<String> items = helpMenu().getItems().stream().map(MenuItem::getText).collect(Collectors.toList());
        // The indexes passed to fire follow this order: 1 extracts the tutorial, 2 opens the
        // sample and 7 is About. Items with null text are compared as empty strings.
        assertEquals(List.of("Help", "Extract Tutorial...", "Open Sample File", "", "Save Application Log...",
            "Activation...", "", "About " + BuildInfo.productName()), items.stream()
            .map(text -> text == null ? "" : text).collect(Collectors.toList()));

        fire(7);
        DialogPane about = (DialogPane) await(root -> root instanceof DialogPane);
        assertTrue(about.getContentText().contains("Version " + BuildInfo.getVersion(true)));
        // Pressing the dialog's first button on the FX thread dismisses it.
        FxThreads.runAndWaitSafely(() -> ((Button) about.lookupButton(about.getButtonTypes().get(0))).fire());
    }

    @Test
    void extractTutorialUnpacksTheTutorialIntoTheChosenFolder(@TempDir Path target) throws Exception
    {
        fire(1);
        // The chooser is recognised by the text field in its root, not by its type.
        Parent chooser = await(root -> root.lookup(".text-field") != null);
        FxThreads.runAndWaitSafely(() -> {
            ((TextField) chooser.lookup(".text-field")).setText(target.toString());
            // The typed folder is confirmed through the chooser's default button, which is the
            // first button whose isDefaultButton is true.
            chooser.lookupAll(".button").stream().map(Button.class::cast)
                .filter(button -> button.isDefaultButton()).findFirst().get().fire();
        });

        // Without a desktop, the folder cannot be opened: the user is told where it is.
        DialogPane told = (DialogPane) await(root -> root instanceof DialogPane);
        // The tutorial is expected to land in its own folder under the chosen one, with README.txt
        // at the top of that folder.
        Path readme = target.resolve("NMR Suite Tutorial").resolve("README.txt");
        assertTrue(told.getContentText().contains(readme.getParent().toString()));
        assertTrue(Files.readString(readme).contains("Tutorial"));
        FxThreads.runAndWaitSafely(() -> ((Button) told.lookupButton(told.getButtonTypes().get(0))).fire());
    }

    @Test
    void aSampleThatIsNotInstalledIsReported() throws Exception
    {
        Path sample = AppPaths.getDirectory().resolve("Samples").resolve("processor.cnx");
        Path aside = sample.resolveSibling("processor.cnx.aside");
        // Moving the installed sample aside makes it look missing. The finally block moves it
        // back, so theInstalledSampleIsHandedToTheModule still finds it whatever order the tests
        // run in.
        Files.move(sample, aside);
        try
        {
            fire(2);
            DialogPane told = (DialogPane) await(root -> root instanceof DialogPane);
            assertTrue(told.getContentText().contains(Path.of("Samples", "processor.cnx").toString()));
            // The report is expected in a window titled with the Open Sample File action's name.
            assertEquals(UiStrings.openSampleFileActionName$, ((javafx.stage.Stage) told.getScene().getWindow()).getTitle());
            FxThreads.runAndWaitSafely(() -> ((Button) told.lookupButton(told.getButtonTypes().get(0))).fire());
        }
        finally
        {
            Files.move(aside, sample);
        }
    }

    @Test
    void theInstalledSampleIsHandedToTheModule() throws Exception
    {
        Path sample = AppPaths.getDirectory().resolve("Samples").resolve("processor.cnx");
        fire(2);
        // The context appears some time after the item fires. It is therefore polled up to 100
        // times, 50 ms apart (about five seconds), before its opened file is compared.
        for (int i = 0; i < 100 && host.getContext() == null; i++)
        {
            Thread.sleep(50);
        }
        assertEquals(sample, host.getContext().getOpenedFile());
    }

    private Menu helpMenu()
    {
        // The menu bar is the top of the stage's BorderPane root, and Help is the last menu in it.
        MenuBar bar = (MenuBar) ((BorderPane) host.getStage().getScene().getRoot()).getTop();
        return bar.getMenus().get(bar.getMenus().size() - 1);
    }

    private void fire(int item)
    {
        FxThreads.runAndWaitSafely(() -> helpMenu().getItems().get(item).fire());
    }

    /** @return the root of the first other window that shows within five seconds and whose root matches. */
    private Parent await(Predicate<Parent> matches) throws InterruptedException
    {
        // Runs up to 100 rounds, 50 ms apart. Each round collects, on the FX thread, the roots of
        // showing windows that are not the host's stage, have a scene and pass the predicate.
        for (int i = 0; i < 100; i++)
        {
            List<Parent> roots = ThreadBoundSupplier.getOnFxThread(() -> Window.getWindows().stream()
                .filter(window -> window.isShowing() && window != host.getStage() && window.getScene() != null)
                .map(window -> window.getScene().getRoot())
                .filter(matches)
                .collect(Collectors.toList()));
            if (!roots.isEmpty())
            {
                return roots.get(0);
            }
            Thread.sleep(50);
        }
        // fail throws, and its generic return type lets it stand as this method's return value.
        return fail("no window was shown");
    }
}
