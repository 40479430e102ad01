package bratenia.ccma.titration;

import bratenia.ccma.application.AppSettings;
import bratenia.ccma.chemistry.NumberFormatSpec;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.core.ui.control.field.NumberField;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.gui.Annotator;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import com.google.common.base.Preconditions;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

/**
 * The view of a {@link TitrationPresenter}: a dialog of the sample's pH and its tolerance. Each valid change of
 * either is the presenter's chosen value, whose pH indicator peaks the window marks; OK applies it as an undoable
 * edit, and Cancel brings back the document's value. Runs on the window's command thread.
 */
public final class TitrationDialog extends BaseCommand
{
    private static final NumberFormatSpec PH_STYLE =
        NumberFormatSpec.ofDouble(PhValue.MINIMUM.getValue(), PhValue.MAXIMUM.getValue(), 1, 2);

    private final Annotator annotator;
    private final Window owner;

    /**
     * @param annotator the window whose spectrum's pH is set; it must show a spectrum
     * @param owner the window the dialog belongs to
     */
    public TitrationDialog(Annotator annotator, Window owner)
    {
        super(false, false);
        this.annotator = Preconditions.checkNotNull(annotator);
        this.owner = owner;
    }

    @Override
    public void run()
    {
        super.run();
        final TitrationPresenter presenter = new TitrationPresenter(annotator);
        final Node content = ThreadBoundSupplier.getOnFxThread(() -> createContent(presenter));
        final String ok = ButtonType.OK.getText();
        presenter.start();
        try
        {
            if (ok.equals(Dialogs.showDialog(owner, content, presenter.getName(), null, true, ok,
                Dialogs.CANCEL_OPTION)))
            {
                presenter.apply();
            }
            else
            {
                presenter.revert();
            }
        }
        finally
        {
            presenter.stop();
        }
    }

    private static Node createContent(TitrationPresenter presenter)
    {
        final TitrationPresenter.PhTarget target = (TitrationPresenter.PhTarget) presenter.getCurrentState();
        final NumberField phField = new NumberField(PH_STYLE);
        final NumberField toleranceField = new NumberField(AppSettings.NUMBER_STYLE);
        phField.setValue(target.getPH().getValue());
        toleranceField.setValue(target.getTolerance());
        final ChangeListener<String> listener = (observable, oldText, newText) -> {
            final Number ph = phField.getValue();
            final Number tolerance = toleranceField.getValue();
            if (ph != null && tolerance != null)
            {
                presenter.setCurrentState(
                    new TitrationPresenter.PhTarget(new PhValue(ph.doubleValue()), tolerance.doubleValue()));
            }
        };
        phField.textProperty().addListener(listener);
        toleranceField.textProperty().addListener(listener);

        final GridPane grid = new GridPane();
        grid.setHgap(Sizes.em(0.5));
        grid.setVgap(Sizes.em(0.5));
        grid.addRow(0, new Label(UiStrings.titrationDialogPhText$), phField);
        grid.addRow(1, new Label(UiStrings.titrationDialogToleranceText$), toleranceField);
        return grid;
    }
}
