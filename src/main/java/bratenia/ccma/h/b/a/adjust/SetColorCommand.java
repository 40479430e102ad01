/*
 * Shows a modal colour chooser for the current selection and, unless it is cancelled, applies the
 * chosen colour to every selected key. run() opens the dialog, builds a key-to-colour map, wraps
 * it in the command returned by AdjustColorCommand.ofItemColors and passes that to the
 * controller's execute. The inner dialog shares its picker, baseline colour and listener across
 * createContent, onButtonPressed and onClose, so createContent must run before the other two.
 */
package bratenia.ccma.h.b.a.adjust;

import static bratenia.ccma.core.ui.layout.Sizes.em;
import static bratenia.ccma.profiler.ColorBindings.bindProject;
import static bratenia.ccma.profiler.ColorBindings.bindSelection;
import static bratenia.ccma.profiler.ProfilerMessages.chooseColorDialogLabelText$;
import static bratenia.ccma.profiler.ProfilerMessages.chooseColorDialogTitle$;
import static bratenia.ccma.profiler.ProfilerMessages.pluralize;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.dialogs.ui.color.ColorPicker;
import bratenia.ccma.core.ui.color.ColorPickerModel;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.ObjectUtils;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

public final class SetColorCommand extends BaseCommand
{
    public SetColorCommand(final AppController context)
    {
        super(false, false);

        Preconditions.checkNotNull(context);

        this.context = context;
    }

    @Override
    public void run()
    {
        super.run();

        final ProjectState state = context.getProjectState();
        Command c = null;

        final ChooserDialog dlg = new ChooseColorDialog().display();
        // A cancelled dialog marks this command silent, so no colour map or follow-up command is
        // built or executed.
        setSilent(dlg.isCancelled());
        if (!isSilent())
        {
            // The result is only set when OK was pressed, and OK is disabled until the colour
            // differs from its starting value.
            final Color color = (Color) dlg.getResult();
            final Set<CompoundKey> keys = state.getSelection();

            final Map<CompoundKey, Color> map = Maps.newHashMap();

            // Every selected key gets the same colour. An empty selection yields an empty map,
            // which is still passed on.
            for (CompoundKey key : keys)
            {
                map.put(key, color);
            }

            // The follow-up command is created inside the supplier's supply() and taken from
            // evaluate().
            c = (Command) new ThreadBoundSupplier()
            {
                protected Command buildCommand()
                {
                    return AdjustColorCommand.ofItemColors(context, map);
                }

                @Override
                protected Object supply()
                {
                    return buildCommand();
                }
            }.evaluate();
        }

        if (!isSilent())
        {
            // The silent flag is not changed between the two checks, so c was assigned in the
            // branch above.
            assert (c != null);
            context.execute(c);
        }
    }

    private class ChooseColorDialog extends ChooserDialog
    {
        private ChooseColorDialog()
        {
            super(context.getWindow(), chooseColorDialogTitle$, null, true, true);
        }

        @Override
        protected void onClose()
        {
            // The listener kept in a field is removed so the picker model no longer calls back
            // into this dialog.
            colorPicker.getModel().colorProperty().removeListener(colorListener);
            super.onClose();
        }

        @Override
        protected Region createContent()
        {
            colorPicker = new ColorPicker();

            final ColorPickerModel model = colorPicker.getModel();

            model.enabledProperty().setValue(true);
            model.defaultColorProperty().setValue(Color.WHITE);

            model.getSwatches().setVisible(false);

            final ProjectState state = context.getProjectState();
            bindSelection(model, state);
            bindProject(model, state);

            // The baseline is read after both bind calls, so it is whatever colour the model holds
            // once bound.
            initialColor = model.getColor();

            getStatusLabel().setVisible(false);

            // Only a selection of two or more uses the plural label. Zero or one uses the
            // singular.
            boolean isPlural = state.getSelection().size() > 1;
            Label label = new Label(pluralize(chooseColorDialogLabelText$, isPlural), colorPicker);
            label.setContentDisplay(ContentDisplay.RIGHT);
            label.setGraphicTextGap(em(1.0));
            StackPane.setMargin(label, new Insets(0, em(1.0), 0, em(1.0)));

            // The listener is stored so that onClose removes this exact instance.
            colorListener = (obs, o, n) -> updateOkEnabled();
            model.colorProperty().addListener(colorListener);

            // The colour still equals the baseline at this point, so OK starts out disabled.
            updateOkEnabled();

            return new StackPane(label);
        }

        @Override
        protected void onButtonPressed(ButtonBase buttonPressed)
        {
            if (buttonPressed == getOkButton())
            {
                // The result is set before delegating to super, so run() can read it once the
                // dialog returns.
                setResult(colorPicker.getModel().getColor());
            }
            super.onButtonPressed(buttonPressed);
        }

        private void updateOkEnabled()
        {
            // OK is enabled only while the picked colour differs from the baseline captured in
            // createContent.
            boolean disable = ObjectUtils.areEqual(colorPicker.getModel().getColor(), initialColor);
            getOkButton().setDisable(disable);
        }

        private ColorPicker colorPicker;
        private Color initialColor;
        private ChangeListener colorListener;
    }

    private final AppController context;
}
