/*
 * Shows a read-only text summary of the batch edit described by the wizard's BatchSettings: the
 * action, the number of CNX files and a closing line. The summary is rebuilt by refreshSummary at
 * construction and on each settings event, through a listener that dispose removes. The step is
 * always complete, since it only reports what the earlier steps chose.
 */
package bratenia.ccma.batch.wizard;

import bratenia.ccma.application.AppSettings;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;
import bratenia.ccma.core.ui.layout.Labels;
import bratenia.ccma.ui.control.PlainTextFlow;
import bratenia.ccma.profiler.ProfilerMessages;

import com.google.common.base.Joiner;

import java.text.Format;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javafx.scene.layout.Region;
import javafx.scene.text.TextFlow;

/**
 * Summary step of the wizard.
 *
 */
final class SummaryStep extends WizardStep {

  /**
   * Static and shared by all instances; it formats the scale amount in the SCALE_CONC description.
   */
  private static final Format scaleFormat = AppSettings.NUMBER_STYLE.createFormat();
  private final TextFlow summaryText = new PlainTextFlow();
  private StateListener listener;

  /**
   * Construct for given wizard.
   *
   * @param wizard Parent wizard.
   */
  public SummaryStep(final Wizard wizard) {
    super("summaryStep", wizard, ProfilerMessages.batchEditWiz5Summary$);
    buildLayout();
    bindListeners();
    refreshSummary();
    // Always complete because nothing on this step needs input.
    setComplete(true);
  }

  @Override
  protected void dispose() {
    unbindListeners();
  }

  private void buildLayout() {
    // Capping the size at the preferred size keeps the text flow from stretching to fill the step.
    summaryText.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
    summaryText.setStyle("-fx-line-spacing: 1.5em;");
    getChildren().add(summaryText);
  }

  private void bindListeners() {
    listener = event -> refreshSummary();
    final BatchSettings settings = (BatchSettings) getWizard().getResult();
    // Added with no property keys given, unlike the key-filtered listener in ChooseFilesStep.
    settings.addListener(listener);
  }

  private void unbindListeners() {
    final BatchSettings settings = (BatchSettings) getWizard().getResult();
    settings.removeListener(listener);
  }

  /**
   * Maps each selected clear option to its display text in EnumSet order (declaration order); an
   * option with no case adds nothing.
   */
  private List describeClears(final EnumSet clearOps) {
    final List<String> items = new ArrayList<String>();
    final EnumSet<BatchSettings.ClearOption> cops = clearOps;
    for (final BatchSettings.ClearOption op : cops) {
      switch (op) {
        case FIT:
          items.add(ProfilerMessages.batchEditWiz5ClearFitsTxt$);
          break;
        case STAR:
          items.add(ProfilerMessages.batchEditWiz5ClearStarsTxt$);
          break;
        case PIN:
          items.add(ProfilerMessages.batchEditWiz5ClearPinsTxt$);
          break;
        case COLOR:
          items.add(ProfilerMessages.batchEditWiz5ClearColorsTxt$);
          break;
      }
    }

    return items;
  }

  private void refreshSummary() {
    final BatchSettings settings = (BatchSettings) getWizard().getResult();
    final BatchSettings.EditOperation op = settings.getOperation();
    final int cmpdCount = settings.getCompounds().size();
    final boolean all = settings.isAllProfiled();
    // Plural forms are used for more than one compound or when all are profiled, so one compound
    // alone gives the singular text.
    final boolean plural = cmpdCount > 1 || all;
    // Stays empty for any operation that has no case below.
    String actDesc = "";

    switch (op) {
      case AUTO_FIT:
        // Auto-fit adds a second line whose form is chosen by whether existing fits are ignored.
        actDesc =
            ProfilerMessages.printf(ProfilerMessages.batchEditWiz5ActionDescTxt$,
                ProfilerMessages.printf(ProfilerMessages.pluralize(
                    ProfilerMessages.batchEditWiz5FitDescTxt$, plural), cmpdCount))
                    + "\n"
                    + ProfilerMessages.pluralize(
                    ProfilerMessages.batchEditClobberFitsDescTxt$, settings.isIgnoreFit());
        break;
      case STAR:
        actDesc =
            ProfilerMessages.printf(ProfilerMessages.batchEditWiz5ActionDescTxt$, ProfilerMessages
                .printf(ProfilerMessages.pluralize(ProfilerMessages.batchEditWiz5StarDescTxt$,
                    plural), cmpdCount));
        break;
      case PIN:
        actDesc =
            ProfilerMessages.printf(ProfilerMessages.batchEditWiz5ActionDescTxt$, ProfilerMessages
                .printf(ProfilerMessages.pluralize(ProfilerMessages.batchEditWiz5PinDescTxt$,
                    plural), cmpdCount));
        break;
      case COLOR:
        actDesc =
            ProfilerMessages.printf(ProfilerMessages.batchEditWiz5ActionDescTxt$, ProfilerMessages
                .printf(ProfilerMessages.pluralize(ProfilerMessages.batchEditWiz5ColorDescTxt$,
                    plural), cmpdCount));
        break;
      case SCALE_CONC:
        final String scale = scaleFormat.format(settings.getScaleAmount());
        actDesc =
            ProfilerMessages.printf(ProfilerMessages.batchEditWiz5ActionDescTxt$, ProfilerMessages
                .printf(ProfilerMessages.pluralize(ProfilerMessages.batchEditWiz5ScaleDescTxt$,
                    plural), scale, (all) ? ProfilerMessages.batchEditWiz5AllTxt$ : "" + cmpdCount));
        break;
      case CLEAR:
        final List clears = describeClears(settings.getClearOperations());

        String last = null;
        // Builds a natural list: [fits, stars, pins] gives "fits, stars, and pins"; [fits, stars]
        // gives "fits and stars"; a single item stands alone.
        if (clears.size() > 1) {
          last = (String) clears.remove(clears.size() - 1);
        }
        String cdesc = Joiner.on(", ").join(clears);
        if (last != null) {
          cdesc +=
              ((clears.size() > 1) ? ", " : " ") + ProfilerMessages.batchEditWiz5ClearAndTxt$
                  + " " + last;
        }
        actDesc =
            ProfilerMessages.printf(ProfilerMessages.batchEditWiz5ActionDescTxt$, ProfilerMessages
                .printf(ProfilerMessages.pluralize(ProfilerMessages.batchEditWiz5ClearDescTxt$,
                    plural), cdesc, (all) ? ProfilerMessages.batchEditWiz5AllTxt$ : "" + cmpdCount));
        break;
    }

    // Plural file text is used only for more than one CNX file, so zero and one share the singular
    // form.
    final int cnxCount = settings.getCnxFiles().size();
    final String fileDesc =
        ProfilerMessages.printf(ProfilerMessages.pluralize(
            ProfilerMessages.batchEditWiz5FilesDescTxt$, (cnxCount > 1)), cnxCount);
    final String desc = actDesc + "\n" + fileDesc + "\n" + ProfilerMessages.batchEditWiz5FinishDescTxt$;

    // setAll replaces the previous text nodes, so repeated refreshes do not pile up lines.
    summaryText.getChildren().setAll(Labels.toTextNodes(desc));
  }

}
