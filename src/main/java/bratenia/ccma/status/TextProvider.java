package bratenia.ccma.status;

import javafx.scene.control.ListCell;

/**
 * Interface classes implement if they want to supply text for a UI element like a
 * {@link javafx.scene.control.ListView}.
 */
public interface TextProvider {

    /** @return Text representation for the object. */
    String getText();



    ///////////////////////////////////////////////////////////////////////////////
    /// Definition: Cell //////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    class TextProviderCell extends ListCell {

        protected void updateText (TextProvider t, boolean isEmpty) {

            super.updateItem (t, isEmpty);

            if (t == null || isEmpty) {
                setText ("");
            }
            else {
                setText (t.getText());
            }
        }

        @Override protected void updateItem (Object obj, boolean isEmpty) {
            updateText ((TextProvider) obj, isEmpty);
        }
    }
}
