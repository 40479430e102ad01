/*
 * Asks the user for a factor in a modal dialog and, unless the dialog is cancelled or the factor
 * is rejected, executes an AdjustConcAction.ofScale with it. The whole run is bracketed by
 * beginOperation and endOperation on the project state under the class name. While the dialog is
 * open, the inner ScaleDialog finds the largest concentration among the selected compounds. It
 * derives the highest factor that keeps that concentration within Concentration.VALID_RANGE, and
 * it checks the typed value on every text change to enable or disable the OK button.
 */
package bratenia.ccma.h.b.a.adjust;

import static bratenia.ccma.chemistry.ConcentrationUnit.MMOL_PER_LITRE;
import static bratenia.ccma.core.ui.layout.Sizes.em;
import static bratenia.ccma.profiler.ProfilerMessages.adjustConcScaleDialogNeutralStatusText$;
import static bratenia.ccma.profiler.ProfilerMessages.adjustConcScaleDialogText$;
import static bratenia.ccma.profiler.ProfilerMessages.adjustConcScaleDialogTitle$;
import static bratenia.ccma.profiler.ProfilerMessages.adjustConcScaleDialogTooHighStatusText$;
import static bratenia.ccma.profiler.ProfilerMessages.printf;

import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.application.AppSettings;
import bratenia.ccma.core.ui.control.field.NumberField;
import bratenia.ccma.status.IconLabel.Status;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.BaseCommand;

import com.google.common.base.Preconditions;

import java.text.NumberFormat;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/**
 * AdjustConcScaleCommand asks for a scale factor and scales the concentrations of the
 * selected compounds by it.
 */
public final class AdjustConcScaleCommand extends BaseCommand
{

    public AdjustConcScaleCommand(final AppController context)
    {
        super(false, false);
        Preconditions.checkNotNull(context);

        this.context = context;
    }

    @Override
    public void run()
    {

        super.run();

        // The same id must reach both beginOperation and endOperation, so it is computed once and
        // reused in the finally block.
        final String rcn = getClass().getName();

        context.getProjectState().beginOperation(rcn);
        try
        {
            // Placeholder that is only read when the command is not silent, which requires a
            // non-cancelled dialog.
            double scaleValue = -1.0;

            final ChooserDialog dlg = new ScaleDialog().display();
            if (dlg.isCancelled())
            {
                setSilent(true);
            }
            else
            {
                // The result is the boxed double stored by onButtonPressed from the field's value.
                scaleValue = (double) dlg.getResult();

                // A factor of 1.0 changes nothing, and negative, infinite or NaN factors are
                // rejected here. Zero still passes. The upper limit is not re-checked here; it is
                // enforced only by the dialog disabling OK.
                if (scaleValue == 1.0 || scaleValue < 0.0 || Double.isInfinite(scaleValue) || Double
                        .isNaN(scaleValue))
                {
                    setSilent(true);
                }
            }

            if (!isSilent())
            {
                final AdjustConcAction c = AdjustConcAction.ofScale(context, scaleValue);
                context.execute(c);
            }
        }
        finally
        {
            // Runs even if the dialog or the action throws, so the operation opened above is
            // always closed.
            context.getProjectState().endOperation(rcn);
        }
    }

    /**
     * Inner class so it can read the command's context and the shared maxScale limit.
     */
    private class ScaleDialog extends ChooserDialog
    {
        public ScaleDialog()
        {
            super(context.getWindow(), adjustConcScaleDialogTitle$, null, true, true);
        }

        @Override
        protected Region createContent()
        {
            scaleField = new NumberField(AppSettings.NUMBER_STYLE);
            // Initial factor shown when the dialog opens; it is neither 1.0 nor negative.
            scaleField.setValue(Double.valueOf(1.100000023841858));
            scaleField.setPrefColumnCount(7);

            // Set up the layout
            Label label = new Label(adjustConcScaleDialogText$);
            HBox hbox = new HBox(em(0.5), label, scaleField);
            hbox.setAlignment(Pos.BASELINE_LEFT);
            hbox.setPadding(new Insets(em(0.5), em(2), 0, em(2)));

            // Limit the scale factor so that no selected concentration exceeds the valid range
            final ProjectState state = context.getProjectState();
            final MetaProfile mp = state.getMetaProfile();
            assert (mp != null);
            Set<CompoundKey> keys = state.getSelection();
            // Starts at negative infinity so an empty selection leaves maxConc non-positive and
            // baseScale at maxScale.
            double maxConc = Double.NEGATIVE_INFINITY;
            for (CompoundKey key : keys)
            {
                Concentration conc = mp.getConcentration(key);
                maxConc = Math.max(conc.getValue(), maxConc);
            }
            // Example: with maxScale 100 and a largest selected concentration of 40, baseScale
            // becomes 2.5. Any factor above 2.5 would push that compound past the upper bound.
            if (maxConc > 0.0)
            {
                baseScale = maxScale / maxConc;
            }

            // Add change listener
            addListeners();

            // Update to initial state
            updateStatus();

            return hbox;
        }

        @Override
        protected void onClose()
        {
            removeListeners();
            super.onClose();
        }

        /**
         * Any button other than OK counts as cancel and clears the result, which makes run go
         * silent.
         */
        @Override
        protected void onButtonPressed(ButtonBase button)
        {
            if (button == getOkButton())
            {
                setResult(scaleField.getValue().doubleValue());
                setCancelled(false);
            }
            else
            {
                setResult(null);
                setCancelled(true);
            }
        }

        private void addListeners()
        {
            // Listening on the text, not the value, re-checks the input on every keystroke.
            scaleListener = (ChangeListener) (obs, ov, nv) -> {
                updateStatus();
            };
            scaleField.textProperty().addListener(scaleListener);
        }

        private void removeListeners()
        {
            // Detaches the listener installed by addListeners when the dialog closes.
            scaleField.textProperty().removeListener(scaleListener);
        }

        /**
         * Chooses one status per input: unparsable text shows the field's validation message, a
         * factor above baseScale shows the limit as maxScale with the unit's display name, and
         * exactly 1.0 shows the neutral message. Otherwise the status is cleared.
         */
        private void updateStatus()
        {
            final Number number = scaleField.getValue();
            boolean ok = number != null;
            if (ok)
            {
                if (number.doubleValue() > baseScale)
                {
                    String concString = formatter.format(maxScale) + " " + MMOL_PER_LITRE
                            .getDisplayName();
                    String message = printf(adjustConcScaleDialogTooHighStatusText$, concString);
                    getStatusLabel().setMessage(message, Status.ERR);
                    ok = false;
                }
                else if (number.doubleValue() == 1.0)
                {
                    ok = false;
                    getStatusLabel()
                            .setMessage(adjustConcScaleDialogNeutralStatusText$, Status.ERR);
                }
                else
                {
                    getStatusLabel().clear();
                }
            }
            else
            {
                final String msg = scaleField.getValidationMessage(false);
                getStatusLabel().setMessage(msg, Status.ERR);
            }
            // OK stays enabled only when the value parsed, is at most baseScale and is not 1.0.
            getOkButton().setDisable(!ok || number.doubleValue() == 1.0);
        }

        private NumberField  scaleField;
        private ChangeListener scaleListener;
        /**
         * Highest allowed factor. It stays at maxScale when the selection is empty or its largest
         * concentration is not positive.
         */
        private double       baseScale = maxScale;
        private final NumberFormat formatter = AppSettings.NUMBER_STYLE.createFormat();
    }

    private final AppController context;

    /**
     * Upper bound of the valid concentration range, used both as the limit in the message and as
     * the numerator of baseScale.
     */
    private static final double maxScale = Concentration.VALID_RANGE.upperBound();
}
