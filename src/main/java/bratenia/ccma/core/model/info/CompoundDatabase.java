package bratenia.ccma.core.model.info;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.PlatformPrefs;
import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.metacompound.MetaCompoundAdapter;
import bratenia.utils.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The metadata of the reference compounds by CCID, from their reference cards: the {@code .xml} files that
 * {@link MetaCompoundAdapter} reads and the Reference Editor opens and saves. The cards in the folder of the
 * preference {@link PlatformPrefs#REFCARDS_OVERRIDE_LOCATION} override those that ship, the class path resources
 * {@code /refcards/<ccid>.xml}. The cards are read once, and again when that preference changes.
 */
public final class CompoundDatabase
{
    private static final String SHIPPED_CARDS = "/refcards/";

    /** The folder whose cards were read, or null before the first lookup. */
    private static Path location = null;

    /** The cards read, by CCID, the folder's first; a CCID without a card has {@link Context#EMPTY}. */
    private static Map<Long, Context> cards = null;

    private CompoundDatabase()
    {
    }

    /**
     * @param ccid a compound's CCID
     * @return the metadata of the card of that CCID, or {@link Context#EMPTY}, whose formula and molecular weight are
     *     unknown, if no card has that CCID
     */
    public static synchronized Context lookup(long ccid)
    {
        final Path folder = Paths.get(Prefs.getString(PlatformPrefs.REFCARDS_OVERRIDE_LOCATION));
        if (!folder.equals(location))
        {
            cards = readFolder(folder);
            location = folder;
        }
        return cards.computeIfAbsent(ccid, CompoundDatabase::readShipped);
    }

    /** @return the cards of a folder by CCID; none if the folder does not exist */
    private static Map<Long, Context> readFolder(Path folder)
    {
        final Map<Long, Context> read = new HashMap<>();
        if (Files.isDirectory(folder))
        {
            try (Stream<Path> files = Files.list(folder))
            {
                files.filter(file -> file.toString().endsWith(".xml")).sorted().forEach(file -> {
                    final Context card = (Context) new MetaCompoundAdapter().readFile(file);
                    if (card != null)
                    {
                        read.put(card.getCcid(), card);
                    }
                });
            }
            catch (IOException e)
            {
                Log.logWithThrowable("ERROR: cannot list the reference cards of " + folder, e);
            }
        }
        return read;
    }

    private static Context readShipped(long ccid)
    {
        Context card = null;
        try (InputStream in = CompoundDatabase.class.getResourceAsStream(SHIPPED_CARDS + ccid + ".xml"))
        {
            card = in == null ? null : (Context) new MetaCompoundAdapter().readStream(in);
        }
        catch (IOException e)
        {
            Log.logWithThrowable("ERROR: cannot read the reference card of " + ccid, e);
        }
        return card == null ? Context.EMPTY : card;
    }
}
