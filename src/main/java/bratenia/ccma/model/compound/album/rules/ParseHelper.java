package bratenia.ccma.model.compound.album.rules;

import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.persist.ParsingAgent;

import com.google.common.base.Preconditions;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.digester3.RuleSet;

/**
 * Parses the blocks of an album with the rule set of their format. The rules add what they parse to the root of
 * the parse, a list: at its end ("add") or, for the object that a block's later entries belong to, at its start
 * ("addFirst").
 */
public final class ParseHelper extends ParsingAgent
{
    private final RuleSet rules;

    private ParseHelper(RuleSet rules)
    {
        Preconditions.checkNotNull(rules);
        this.rules = rules;
    }

    /**
     * @param xml the text of a version block.
     * @param rules the rule set of the block's format.
     * @return the version, or null if the block could not be parsed or holds none.
     */
    public static AlbumVersionInfo parseVersionBlock(Object xml, RuleSet rules)
    {
        return first(new ParseHelper(rules).convert(xml), AlbumVersionInfo.class);
    }

    /**
     * @param xml the text of a profile block.
     * @param rules the rule set of the block's format.
     * @return the profile, or null if the block could not be parsed or holds none.
     */
    public static CompoundProfile parseProfileBlock(Object xml, RuleSet rules)
    {
        return first(new ParseHelper(rules).convert(xml), CompoundProfile.class);
    }

    /**
     * @param xml the text of a pHData block.
     * @param rules the rule set of the block's format.
     * @return the parsed objects, the pH snapshot first; null if the block could not be parsed.
     */
    public static List parseSnapshotBlock(Object xml, RuleSet rules)
    {
        return (List) new ParseHelper(rules).convert(xml);
    }

    /**
     * @param xml the text of a template block.
     * @param rules the rule set of the block's format.
     * @return the parsed objects; null if the block could not be parsed.
     */
    public static List parseTemplateBlock(Object xml, RuleSet rules)
    {
        return (List) new ParseHelper(rules).convert(xml);
    }

    /**
     * @param xml the text of a block, as a String or StringBuffer.
     * @return the list of the objects parsed, or null if the block could not be parsed.
     */
    @Override
    public Object convert(Object xml)
    {
        Preconditions.checkNotNull(xml);
        List root = new LinkedList();
        return parse(xml, root, rules) ? root : null;
    }

    /** Albums are only read. */
    @Override
    public void write(ObjectWriter writer, Object obj)
    {
        throw new UnsupportedOperationException("albums are read only");
    }

    private static <T> T first(Object parsed, Class<T> type)
    {
        if (parsed != null)
        {
            for (Object entry : (List) parsed)
            {
                if (type.isInstance(entry))
                {
                    return type.cast(entry);
                }
            }
        }
        return null;
    }

    /** @return the number in the text, or -1 if it holds none. */
    public static int parseInt(String text)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (RuntimeException notANumber)
        {
            return -1;
        }
    }

    /** @return the number in the text, or -1 if it holds none. */
    public static long parseLong(String text)
    {
        try
        {
            return Long.parseLong(text.trim());
        }
        catch (RuntimeException notANumber)
        {
            return -1L;
        }
    }

    /** @return the number in the text, or NaN if it holds none. */
    public static double parseDouble(String text)
    {
        try
        {
            return Double.parseDouble(text.trim());
        }
        catch (RuntimeException notANumber)
        {
            return Double.NaN;
        }
    }
}
