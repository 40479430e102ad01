package bratenia.ccma.platform.ui.controls.text;

import javafx.scene.control.TextArea;
import javafx.scene.text.Font;

/**
 * A text area for code and settings: a monospaced font, and lines that do not wrap.
 */
public class CodeTextArea extends TextArea
{
    public CodeTextArea()
    {
        setFont(Font.font("monospace", Font.getDefault().getSize()));
        setWrapText(false);
    }
}
