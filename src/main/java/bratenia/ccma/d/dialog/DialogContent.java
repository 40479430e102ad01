/*
 * A VBox for a removal dialog body. Its toString gives the message text, followed, when the
 * supplier has a check box, by the box's label and its selection state at the moment of the call.
 */
package bratenia.ccma.d.dialog;

import javafx.scene.layout.VBox;
import javafx.scene.text.TextFlow;

class DialogContent extends VBox
    {
    final TextFlow flow;
    final DialogBodySupplier dialogState;

    /************************************************************************************/

    DialogContent(
        final DialogBodySupplier dialogState,
        final double scale,
        final TextFlow flow)
        {
        // The scale value becomes the VBox spacing between children.
        super(scale);
        this.dialogState = dialogState;
        this.flow = flow;
        }

    /************************************************************************************/

    @Override
    public String toString()
        {
        // For example, a checked box labelled "Keep files" adds a new line reading "Keep files
        // (SELECTED)". Without a check box, nothing is added.
        final String check =
            dialogState.hasCheckBox ? "\n" + dialogState.checkBoxText + (dialogState.dialog.checkBox.isSelected()
                                                                         ? " (SELECTED)"
                                                                         : " (UNSELECTED)") : "";
        return flow.toString() + check;
        }
    }
