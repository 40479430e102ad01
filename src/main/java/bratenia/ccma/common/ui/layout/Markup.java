package bratenia.ccma.common.ui.layout;

import bratenia.ccma.util.DesktopUtils;

import com.google.common.collect.Lists;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.text.Text;

/**
 * Turns a text into the nodes of a text flow, in which the web addresses and mail links can be clicked.
 */
public final class Markup
{
    /** A web address or mail link; punctuation that ends a sentence after it is not part of it. */
    private static final Pattern LINK = Pattern.compile("(?:https?://|mailto:)\\S+?(?=[.,;:!?)]*(?:\\s|$))");

    private Markup()
    {
    }

    /**
     * @param text the text, whose line breaks are kept.
     * @return the nodes of the text: texts, and a hyperlink for each web address and mail link. A web address shows
     *     itself, a mail link its address; a click opens it in the desktop's browser or mail program.
     */
    public static List<Node> parse(String text)
    {
        List<Node> nodes = Lists.newArrayList();
        Matcher matcher = LINK.matcher(text);
        int start = 0;
        while (matcher.find())
        {
            URI uri;
            try
            {
                uri = new URI(matcher.group());
            }
            catch (URISyntaxException e)
            {
                continue;
            }
            if (matcher.start() > start)
            {
                nodes.add(new Text(text.substring(start, matcher.start())));
            }
            nodes.add(createLink(uri));
            start = matcher.end();
        }
        if (start < text.length())
        {
            nodes.add(new Text(text.substring(start)));
        }
        return nodes;
    }

    private static Hyperlink createLink(URI uri)
    {
        boolean mail = "mailto".equalsIgnoreCase(uri.getScheme());
        String link = uri.toString();
        int query = link.indexOf('?');
        Hyperlink hyperlink = new Hyperlink(mail ? link.substring("mailto:".length(), query < 0 ? link.length() : query)
            : link);
        hyperlink.setPadding(Insets.EMPTY);
        hyperlink.setOnAction(event -> {
            if (mail)
            {
                DesktopUtils.mailTo(uri);
            }
            else
            {
                DesktopUtils.browse(uri);
            }
        });
        return hyperlink;
    }
}
