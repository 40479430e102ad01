/*
 * Shows the shared model's description of what will be added. It shows the replace check box only
 * when the model reports a conflicting pack. The summary is rebuilt on every activation, so it
 * follows choices made on earlier steps.
 */
package bratenia.ccma.d.dialog.compset;

import bratenia.ccma.core.ui.layout.Labels;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.libman.Messages;
import bratenia.ccma.ui.control.PlainTextFlow;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;

import javafx.scene.control.CheckBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextFlow;

/**
 * The step of the Add Compounds wizard that shows what will be added, and asks whether packs that hold reference
 * compounds the library already has replace them.
 */
final class ConfirmStep extends WizardStep
{
    private final CompSetModel model;
    private final TextFlow summary = new PlainTextFlow();
    private final CheckBox replace = new CheckBox(Messages.addCompsWizardReplaceRefCompsText$);

    ConfirmStep(Wizard wizard)
    {
        super("confirmStep", wizard, Messages.addCompsWizardConfirmHeading$);
        model = (CompSetModel) wizard.getResult();
        summary.setStyle("-fx-font-family: monospace;");
        // The box writes straight into the shared model, so the choice is kept when the user goes
        // back and forth between steps.
        replace.setOnAction(event -> model.setReplaceRefComps(replace.isSelected()));
        getChildren().add(new VBox(Sizes.em(1.0), summary, replace));
        // Confirming needs no input, so the step is complete from the start.
        setComplete(true);
    }

    @Override
    protected void activate()
    {
        summary.getChildren().setAll(Labels.toTextNodes(model.describe()));
        boolean conflict = model.hasConflictingPack();
        replace.setVisible(conflict);
        // The box is re-read from the model on each activation, so it matches the model even while
        // hidden.
        replace.setSelected(model.getReplaceRefComps());
    }
}
