package bratenia.ccma.core.importer.nmr.fid;

import bratenia.utils.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * The kinds of spectrometer file that a spectrum can be imported from. Each has a code, under which a CNX file
 * records where its spectrum came from, a numeric id, under which old CNX files recorded it, and the text that
 * its files start with.
 */
public enum FidSource
{
    UNKNOWN("unknown", 0, null),
    JEOL("jeol", 1, "JEOL.NMR"),
    MNOVA("mnova", 2, "Mestrelab Research S.L.");

    private final String code;
    private final int id;
    private final byte[] signature;

    private FidSource(String code, int id, String signature)
    {
        this.code = code;
        this.id = id;
        this.signature = signature == null ? null : signature.getBytes(StandardCharsets.US_ASCII);
    }

    /** @return the code under which a CNX file records this source */
    public String getCode()
    {
        return code;
    }

    /** @return true if spectra can be imported from this source */
    public boolean isValid()
    {
        return this != UNKNOWN;
    }

    /**
     * @param code a source's code
     * @return the source with that code, or {@link #UNKNOWN}
     */
    public static FidSource fromString(String code)
    {
        return Arrays.stream(values()).filter(s -> s.code.equalsIgnoreCase(String.valueOf(code).trim()))
                     .findFirst().orElse(UNKNOWN);
    }

    /**
     * @param id a source's numeric id, as text
     * @return the source with that id, or {@link #UNKNOWN}
     */
    public static FidSource fromId(String id)
    {
        return Arrays.stream(values()).filter(s -> String.valueOf(s.id).equals(String.valueOf(id).trim()))
                     .findFirst().orElse(UNKNOWN);
    }

    /**
     * @param path a file
     * @return the source whose files start as the given file does, or {@link #UNKNOWN}
     */
    public static FidSource fromPath(Path path)
    {
        byte[] start = new byte[0];
        try (InputStream in = Files.newInputStream(path))
        {
            start = in.readNBytes(32);
        }
        catch (IOException e)
        {
            Log.logWithThrowable("Cannot read " + path, e);
        }
        for (FidSource source : values())
        {
            if (source.signature != null && start.length >= source.signature.length
                && Arrays.equals(source.signature, 0, source.signature.length, start, 0, source.signature.length))
            {
                return source;
            }
        }
        return UNKNOWN;
    }
}
