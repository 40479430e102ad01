package bratenia.ccma.workspace.tasks.details;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.utils.StringUtils2;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Computes the details of a document's compound: its magnet frequency, which is that of the spectrum it is built
 * for, and its name and author, which the user gives in a dialog. Details the user already gave are reused without
 * asking when the task is told to. The result is a copy of the compound with those details. Runs off the FX thread.
 */
public final class DetailsTask
{
    private final Document document;
    private final boolean reuseDetails;
    private Compound result = null;
    private boolean cancelled = false;

    /**
     * @param document the window whose compound's details are computed.
     * @param reuseDetails true to keep the name and author the user already gave, without asking again.
     */
    public DetailsTask(Document document, boolean reuseDetails)
    {
        Preconditions.checkNotNull(document);
        this.document = document;
        this.reuseDetails = reuseDetails;
    }

    /** Computes the details, asking the user for those not given yet. */
    public void execute()
    {
        FxThreads.assertThread(false);
        final DocumentState state = document.getState();
        final Compound details = new Compound(state.getCompound());
        details.setMagnetFreq(state.getPeakList().getMagnetFreq());
        if (!reuseDetails || state.isDefaultDetails())
        {
            final ChooserDialog<String[]> dialog = new DetailsDialog(details).display();
            cancelled = dialog.isCancelled();
            if (!cancelled)
            {
                details.setName(dialog.getResult()[0]);
                details.setComment(dialog.getResult()[1]);
            }
        }
        result = cancelled ? null : details;
    }

    /** @return true if the user cancelled. */
    public boolean isCancelled()
    {
        return cancelled;
    }

    /** @return the compound with its details, or null if the task was cancelled. */
    public Object getResult()
    {
        return result;
    }

    /** Asks for the compound's name and author; the result is the two texts. */
    private final class DetailsDialog extends ChooserDialog<String[]>
    {
        private final Compound details;
        private TextField nameField;
        private TextField authorField;

        DetailsDialog(Compound details)
        {
            super(document.getStage(), UiStrings.compDetailsDialogTitle$, null, true, true);
            this.details = details;
        }

        @Override
        protected Region createContent()
        {
            nameField = new TextField(details.getName());
            nameField.setPrefColumnCount(30);
            authorField = new TextField(details.getComment());
            final GridPane grid = new GridPane();
            grid.setHgap(Sizes.em(0.5));
            grid.setVgap(Sizes.em(0.5));
            grid.addRow(0, new Label(UiStrings.compDetailsDialogNameText$), nameField);
            grid.addRow(1, new Label(UiStrings.compDetailsDialogAuthorText$), authorField);
            getOkButton().disableProperty().bind(Bindings.createBooleanBinding(
                () -> StringUtils2.isBlank(nameField.getText()), nameField.textProperty()));
            return new VBox(Sizes.em(0.5), grid, new Label(UiStrings.printf(UiStrings.compDetailsDialogFrequencyText$,
                details.getMagnetFreq())));
        }

        @Override
        protected void onButtonPressed(ButtonBase button)
        {
            super.onButtonPressed(button);
            setResult(isCancelled() ? null : new String[] { nameField.getText().trim(), authorField.getText().trim() });
        }
    }
}
