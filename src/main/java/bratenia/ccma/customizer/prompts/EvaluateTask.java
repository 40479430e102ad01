package bratenia.ccma.customizer.prompts;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.status.IconLabel;
import bratenia.utils.expression.Expression;

import com.google.common.base.Preconditions;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

/**
 * Asks for the bounds of a cluster's transform window, as expressions, starting from the bounds it has. An empty
 * bound is unbounded: {@link Expression#NEGATIVE_INFINITY} below, {@link Expression#POSITIVE_INFINITY} above. A
 * bound that does not parse cannot be confirmed. The result is the lower and the upper bound, or null if the user
 * cancels. May be used from any thread but the FX thread.
 */
public final class EvaluateTask
{
    private final Document window;
    private final Compound compound;
    private final int cluster;
    private ChooserDialog<Expression[]> dialog = null;

    /**
     * @param window the window the dialog belongs to.
     * @param compound the compound.
     * @param cluster the index of the cluster whose transform window is edited.
     */
    public EvaluateTask(Document window, Compound compound, int cluster)
    {
        Preconditions.checkNotNull(window);
        Preconditions.checkArgument(compound.isValidIndex(cluster));
        this.window = window;
        this.compound = compound;
        this.cluster = cluster;
    }

    /** @return the dialog, shown once and closed by the user, whose result is the two bounds. */
    public ChooserDialog<Expression[]> getDialog()
    {
        if (dialog == null)
        {
            dialog = new BoundsDialog().display();
        }
        return dialog;
    }

    /**
     * @param text the text of a bound.
     * @param unbounded the bound that an empty text stands for.
     * @return the bound, or null if the text does not parse.
     */
    static Expression parseBound(String text, Expression unbounded)
    {
        return text.trim().isEmpty() ? unbounded : Expression.parse(text);
    }

    private static String boundText(Expression bound)
    {
        return bound.equals(Expression.NEGATIVE_INFINITY) || bound.equals(Expression.POSITIVE_INFINITY) ? ""
            : bound.getExpressionString();
    }

    private final class BoundsDialog extends ChooserDialog<Expression[]>
    {
        private TextField lowerField;
        private TextField upperField;

        BoundsDialog()
        {
            super(window.getStage(), UiStrings.editTransformDialogTitle$, null, true, true);
        }

        @Override
        protected Region createContent()
        {
            lowerField = new TextField(boundText(compound.getClusterAlpha(cluster)));
            upperField = new TextField(boundText(compound.getClusterBeta(cluster)));
            lowerField.setPrefColumnCount(30);
            lowerField.textProperty().addListener((observable, oldText, newText) -> validate());
            upperField.textProperty().addListener((observable, oldText, newText) -> validate());
            final GridPane grid = new GridPane();
            grid.setHgap(Sizes.em(0.5));
            grid.setVgap(Sizes.em(0.5));
            grid.add(new Label(UiStrings.printf(UiStrings.editTransformDialogText$, cluster)), 0, 0, 2, 1);
            grid.addRow(1, new Label(UiStrings.editTransformDialogLowerText$), lowerField);
            grid.addRow(2, new Label(UiStrings.editTransformDialogUpperText$), upperField);
            validate();
            return grid;
        }

        private void validate()
        {
            final boolean valid = parseBound(lowerField.getText(), Expression.NEGATIVE_INFINITY) != null
                && parseBound(upperField.getText(), Expression.POSITIVE_INFINITY) != null;
            getOkButton().setDisable(!valid);
            if (valid)
            {
                getStatusLabel().clear();
            }
            else
            {
                getStatusLabel().setMessage(UiStrings.editTransformDialogInvalidText$, IconLabel.Status.ERR);
            }
        }

        @Override
        protected void onButtonPressed(ButtonBase button)
        {
            super.onButtonPressed(button);
            setResult(isCancelled() ? null : new Expression[] {
                parseBound(lowerField.getText(), Expression.NEGATIVE_INFINITY),
                parseBound(upperField.getText(), Expression.POSITIVE_INFINITY) });
        }
    }
}
