/*
 * Drives the Batch Edit wizard from the test thread. show() starts it inside a command on the
 * controller's command thread and hands back the wizard once it is built, plus a future for its
 * outcome. The wizard field is shared between show() and the helpers. Every read of its scene goes
 * through the FX thread, either inside runAndWaitSafely or through the polling in await(). One
 * controller, built on the FX thread after an unlicensed start, serves both tests.
 */
package bratenia.ccma.batch.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.status.FileChooserControl;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.wizard.ui.WizardOutcome;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TextField;
import javafx.stage.Modality;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Profiler's batch edit wizard, started on the module's command thread as its Batch Edit action does, and driven
 * through its buttons: it goes Back and Next through its steps, skips those that do not apply, shows each step's
 * status and gives its settings from showAndGetResult().
 */
@Timeout(30)
class BatchEditWizardTest {
  /**
   * Built once on the FX thread and shared by both tests.
   */
  private static AppController controller;
  /**
   * Two new compounds per test instance, given to the wizard as the profiled set. When all
   * profiled compounds are used, the finished settings must give back exactly these.
   */
  private final TreeSet<CompoundKey> profiled = new TreeSet<>(Set.of(
      new CompoundKey(UUID.randomUUID(), 1L, "Alanine"), new CompoundKey(UUID.randomUUID(), 1L, "Glucose")));
  private BatchEditWizard wizard;

  @BeforeAll
  static void start(@TempDir Path home) {
    Unlicensed.start(home);
    controller = ThreadBoundSupplier.getOnFxThread(AppController::new);
  }

  @Test
  void goesThroughItsStepsAndFinishesWithTheSettings(@TempDir Path dir) throws Exception {
    // One file at the top level and one in a subfolder with an upper-case extension; notes.txt
    // must not be picked up. Finding both shows the search goes into subfolders and ignores case.
    Files.createDirectories(dir.resolve("day2"));
    Path first = Files.createFile(dir.resolve("a.cnx"));
    Path second = Files.createFile(dir.resolve("day2").resolve("b.CNX"));
    Files.createFile(dir.resolve("notes.txt"));

    CompletableFuture<WizardOutcome> result = show();
    FxThreads.runAndWaitSafely(() -> {
      // The wizard is not modal. On the first step, before any folder is chosen, Back and Next are
      // both disabled.
      assertEquals(Modality.NONE, wizard.getStage().getModality());
      assertTrue(button(UiStrings.wizardBackButtonText$).isDisable());
      assertTrue(button(UiStrings.wizardNextButtonText$).isDisable());
      FileChooserControl chooser = (FileChooserControl) wizard.getStage().getScene().getRoot()
          .lookupAll("*").stream().filter(FileChooserControl.class::isInstance).findFirst().get();
      // Sets the path and fires the ActionEvent, as the Browse button would.
      chooser.getPaths().setAll(dir);
      chooser.fireEvent(new ActionEvent());
    });

    // The folder is searched in the background; then the step tells what it found
    String found = ProfilerMessages.printf(ProfilerMessages.plural(ProfilerMessages.batchEditWiz1SomeCNXChosenMsg$), 2);
    await(() -> found.equals(status().getText()) && !button(UiStrings.wizardNextButtonText$).isDisable());
    // The settings are read before Finish. The later assertSame shows that Finish returns this
    // same object.
    BatchSettings settings = (BatchSettings) wizard.getResult();
    assertEquals(Set.of(first, second), settings.getCnxFiles());

    FxThreads.runAndWaitSafely(() -> {
      button(UiStrings.wizardNextButtonText$).fire();
      // The file step has been marked as visited under the id "chooseFilesStep".
      assertTrue(wizard.isVisited(String.join("", "choose", "FilesStep")));
      button(ProfilerMessages.batchEditWiz2scaleConcCheckbox$).fire();
      TextField factor = (TextField) wizard.currentStep().lookup(".text-field");
      // A scale factor of 1 shows the neutral-scale message and disables Next. A factor of 2,
      // committed with an ActionEvent, clears the status to a single space.
      factor.setText("1");
      assertEquals(ProfilerMessages.batchEditWiz2NeutralScaleMsg$, status().getText());
      assertTrue(button(UiStrings.wizardNextButtonText$).isDisable());
      factor.setText("2");
      factor.fireEvent(new ActionEvent());
      assertEquals(" ", status().getText());

      // Not a Clear, so the step that chooses what to clear is skipped, and so are the auto-fit options
      button(UiStrings.wizardNextButtonText$).fire();
      assertEquals("compoundSourceStep", wizard.currentStep().getStepId());
      // Back from the compound source step returns straight to the operation step, so the skipped
      // steps are skipped going back as well.
      button(UiStrings.wizardBackButtonText$).fire();
      assertEquals("chooseOperation", wizard.currentStep().getStepId());
      button(UiStrings.wizardNextButtonText$).fire();
      button(UiStrings.wizardNextButtonText$).fire();
      assertEquals("summaryStep", wizard.currentStep().getStepId());
      // On the summary step only Finish can go on.
      assertTrue(button(UiStrings.wizardNextButtonText$).isDisable());
      button(UiStrings.wizardFinishButtonText$).fire();
    });

    // The outcome arrives on the command thread after Finish, within 5 seconds.
    assertSame(settings, result.get(5, TimeUnit.SECONDS));
    assertFalse(wizard.isCancelled());
    assertEquals(BatchSettings.EditOperation.SCALE_CONC, settings.getOperation());
    assertEquals(2.0, settings.getScaleAmount());
    // The compound source was left at all profiled compounds, so the chosen compounds are the
    // whole profiled set.
    assertTrue(settings.isAllProfiled());
    assertEquals(profiled, settings.getCompounds());
  }

  @Test
  void cancelGivesNoSettings() throws Exception {
    CompletableFuture<WizardOutcome> result = show();
    FxThreads.runAndWaitSafely(() -> button(UiStrings.wizardCancelButtonText$).fire());

    // Cancel gives a null outcome, not the settings.
    assertNull(result.get(5, TimeUnit.SECONDS));
    assertTrue(wizard.isCancelled());
  }

  /** Starts the wizard on the module's command thread and waits until its window shows. */
  private CompletableFuture<WizardOutcome> show() throws InterruptedException {
    // started is completed before showAndGetResult() blocks, so the test can reach the wizard
    // while it is open. result is completed only when the wizard closes.
    CompletableFuture<BatchEditWizard> started = new CompletableFuture<>();
    CompletableFuture<WizardOutcome> result = new CompletableFuture<>();
    controller.execute(new BaseCommand(false, false) {
      @Override
      public void run() {
        super.run();
        BatchEditWizard batchWizard = new BatchEditWizard(controller, profiled);
        started.complete(batchWizard);
        result.complete(batchWizard.showAndGetResult());
      }
    });
    // Blocks until the command thread has built the wizard, then waits for its window to show.
    wizard = started.join();
    await(() -> wizard.getStage().isShowing());
    return result;
  }

  /**
   * Polls on the FX thread up to 250 times, 20 ms apart, about 5 seconds. It then checks once
   * more, so a timeout fails as an assertion rather than passing silently.
   */
  private static void await(Supplier<Boolean> condition) throws InterruptedException {
    for (int i = 0; i < 250 && !ThreadBoundSupplier.getOnFxThread(condition::get); i++) {
      Thread.sleep(20);
    }
    assertTrue(ThreadBoundSupplier.getOnFxThread(condition::get));
  }

  /**
   * Returns the first visible button with this text in scene order, passing over hidden ones. Must
   * run on the FX thread.
   */
  private ButtonBase button(String text) {
    for (Node node : wizard.getStage().getScene().getRoot().lookupAll("*")) {
      if (node instanceof ButtonBase && text.equals(((ButtonBase) node).getText()) && node.isVisible()) {
        return (ButtonBase) node;
      }
    }
    throw new AssertionError("no button " + text);
  }

  /**
   * The first IconLabel among the labels is taken as the step's status line.
   */
  private IconLabel status() {
    for (Node node : wizard.getStage().getScene().getRoot().lookupAll(".label")) {
      if (node instanceof IconLabel) {
        return (IconLabel) node;
      }
    }
    throw new AssertionError("no status label");
  }
}
