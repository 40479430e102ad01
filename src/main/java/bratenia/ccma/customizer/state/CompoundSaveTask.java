package bratenia.ccma.customizer.state;

import bratenia.ccma.application.tasks.ApplicationTask;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.io.compound.CompoundSerializer;
import bratenia.ccma.core.io.document.file.DocumentFile;
import bratenia.ccma.customizer.Document;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes the compound of a Compound Builder window to a compound file ({@code .xcpd}), in the format of the
 * library's packs. Run as a task, it writes the compound to the document's own file, and ends silent if the
 * document has none yet or the file could not be written. Runs off the FX thread.
 */
public final class CompoundSaveTask extends ApplicationTask
{
    private final Document document;

    /** @param document the window whose compound is written. */
    public CompoundSaveTask(Document document)
    {
        Preconditions.checkNotNull(document);
        this.document = document;
    }

    @Override
    public void run()
    {
        super.run();
        final DocumentFile file = document.getState().getDocumentFile();
        if (file == null || !file.hasLocation() || !saveFile(file.getPath()))
        {
            setSilent(true);
        }
    }

    /**
     * Writes the window's compound to a file.
     *
     * @param path the file, which is replaced.
     * @return true if the compound was written.
     */
    public boolean saveFile(Path path)
    {
        Preconditions.checkNotNull(path);
        FxThreads.assertThread(false);
        final Compound compound = document.getState().getCompound();
        Preconditions.checkState(compound != null, "no compound to save");
        boolean saved = false;
        try (OutputStream out = Files.newOutputStream(path))
        {
            saved = new CompoundSerializer().write(compound, out);
        }
        catch (IOException e)
        {
            Log.logWithThrowable("ERROR: cannot write the compound file " + path, e);
        }
        return saved;
    }
}
