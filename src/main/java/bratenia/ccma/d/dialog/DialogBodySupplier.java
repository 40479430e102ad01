/*
 * Builds the body of a removal dialog: the message as a text flow and, when requested, the
 * dialog's own check box set to the given selected and disabled states. supply delegates to
 * createBody. The returned DialogContent keeps a reference back to this supplier so it can build
 * its text form.
 */
package bratenia.ccma.d.dialog;

import bratenia.ccma.core.ui.layout.Labels;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import javafx.scene.Node;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextFlow;

class DialogBodySupplier extends ThreadBoundSupplier<Node>
    {
    final String message;
    final boolean hasCheckBox;
    final String checkBoxText;
    final RemovalDialog dialog;
    final boolean checked;
    final boolean disabled;

    /************************************************************************************/

    DialogBodySupplier(
        final String message,
        final boolean hasCheckBox,
        final String checkBoxText,
        final RemovalDialog dialog,
        final boolean checked,
        final boolean disabled)
        {
        this.message = message;
        this.hasCheckBox = hasCheckBox;
        this.checkBoxText = checkBoxText;
        this.dialog = dialog;
        this.checked = checked;
        this.disabled = disabled;
        }

    /************************************************************************************/

    protected Node createBody()
        {
        final TextFlow flow = Labels.createTextFlow(message);

        final VBox content = new DialogContent(this, Sizes.em(1.6666), flow);
        // DialogContent's constructor only stores the flow, so the flow has to be added as a child
        // here to be displayed.
        content.getChildren().add(flow);

        if (hasCheckBox)
            {
            // The check box belongs to the dialog and is reused, not created. After these steps
            // its selection equals checked, whatever it held before.
            dialog.checkBox.setSelected(true);
            content.getChildren().add(dialog.checkBox);
            dialog.checkBox.setSelected(checked);
            dialog.checkBox.setDisable(disabled);
            }

        return content;
        }

    /************************************************************************************/

    @Override
    protected Node supply()
        {
        return createBody();
        }
    }
