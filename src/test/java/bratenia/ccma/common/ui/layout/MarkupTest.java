/*
 * Checks that Markup.parse splits text into Text and Hyperlink nodes. Web addresses and mailto
 * links become links, while any punctuation that follows a link stays in the next text node.
 */
package bratenia.ccma.common.ui.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.application.JavaFX;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MarkupTest
{
    @BeforeAll
    static void startToolkit()
    {
        JavaFX.initialize();
    }

    @Test
    void webAddressesAndMailLinksBecomeLinksWithoutTheTrailingPunctuation()
    {
        List<Node> nodes = Markup.parse(
            "Buy at http://www.vendor.example/buy.\nMail mailto:sales@vendor.example?subject=Key%20request or call.");

        // The period after the web address stays in the following text, and the mail link shows
        // only the address, without its scheme or query.
        assertEquals(List.of("Buy at ", "[http://www.vendor.example/buy]", ".\nMail ", "[sales@vendor.example]",
            " or call."), nodes.stream().map(MarkupTest::describe).collect(Collectors.toList()));
    }

    /**
     * Renders a link as its text in brackets and any other node as its text; a node that is
     * neither Hyperlink nor Text would fail the cast.
     */
    private static String describe(Node node)
    {
        return node instanceof Hyperlink ? "[" + ((Hyperlink) node).getText() + "]" : ((Text) node).getText();
    }
}
