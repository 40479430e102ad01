package bratenia.ccma.common.io.customizer;

import bratenia.ccma.core.io.compound.CompoundSerializer;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads the Compound Builder's compound files ({@code .xcpd}), through the format of the library's packs.
 */
public final class CustomizerReader
{
    /**
     * Reads a compound file. Must not be called on the FX thread.
     *
     * @param path the file.
     * @return the {@link bratenia.ccma.compound2.Compound} the file holds, or null if it cannot be read.
     */
    public Object read(Path path)
    {
        Preconditions.checkNotNull(path);
        FxThreads.assertThread(false);
        Object result = null;
        try (InputStream in = Files.newInputStream(path))
        {
            result = new CompoundSerializer().read(in);
        }
        catch (IOException e)
        {
            Log.logWithThrowable("ERROR: cannot read the compound file " + path, e);
        }
        return result;
    }
}
