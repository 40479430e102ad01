package bratenia.ccma.common.ui.controls.text;

import javafx.scene.control.TextField;

/**
 * A text field that shows a value the user may select and copy but not edit.
 */
public class ReadOnlyTextField extends TextField
{
    /** Creates an empty field with the usual border. */
    public ReadOnlyTextField()
    {
        this("", false);
    }

    /**
     * @param text the value shown.
     * @param flat true to show the value without border and background, like a label.
     */
    public ReadOnlyTextField(String text, boolean flat)
    {
        super(text);
        setEditable(false);
        if (flat)
        {
            setStyle("-fx-background-color: transparent; -fx-background-insets: 0;");
        }
    }

    /**
     * Shows a value from its start.
     *
     * @param text the value, or null for none.
     */
    public void show(String text)
    {
        setText(text == null ? "" : text);
        home();
    }
}
