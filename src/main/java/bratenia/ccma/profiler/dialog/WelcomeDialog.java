package bratenia.ccma.profiler.dialog;

import bratenia.ccma.core.ui.dialog.welcome.SampleDialog;
import bratenia.ccma.core.app.sample.Sample;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.options.RefEditorOptions;
import bratenia.ccma.profiler.workspace.sample.cnx.CnxSample;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.utils.StringUtils2;

import java.util.Map;

/**
 * Welcome dialog that also offers to open a sample.
 *
 */
public final class WelcomeDialog extends SampleDialog {

  public static final SampleDialog.Factory sampleFactory = new SampleFactory();

  /** Instantiate and show the Welcome and Sample dialog.
   * @param controller The Profiler application controller
   */
  public WelcomeDialog(AppController controller) {

    super(controller, StringUtils2.format(ProfilerMessages.welcomeDialogMainText$, "http://www.vendor.example/support/profiler", "%s"),
        sampleFactory, Activation.getInstance().canSaveProfiler(), "profiler.welcome.dialog");
  }

  // Creates instances of a sample with custom settings.
  private static final class SampleFactory extends SampleDialog.Factory {
    public SampleFactory() {
      super(ProfilerMessages.welcomeDialogSampleText$, "profiler.cnx", "");
    }

    @Override
    protected Sample createSample(CommandHost host, Map props) {
      final AppController controller = (AppController) host;
      RefEditorOptions reOptions = new RefEditorOptions(props);
      return new CnxSample(controller, reOptions);
    }

  }
}
