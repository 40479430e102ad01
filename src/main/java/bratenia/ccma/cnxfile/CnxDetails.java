package bratenia.ccma.cnxfile;

import bratenia.ccma.core.importer.nmr.fid.FidSource;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * Immutable. What a CNX file records of itself: its format version, the program that created it, when, the kind
 * of spectrometer file its spectrum came from, and the log of that conversion.
 */
public final class CnxDetails
{
    private final int version;
    private final String creator;
    private final long timestamp;
    private final FidSource type;
    private final String log;

    /** Details of no known file: version and creation date -1. */
    public CnxDetails()
    {
        // Version and timestamp -1, type UNKNOWN, and an empty creator and log.
        this(-1, "", -1L, FidSource.UNKNOWN, "");
    }

    public CnxDetails(CnxDetails other)
    {
        // Copies every field, including the log.
        this(other, other.log);
    }

    /**
     * @param other the details to copy
     * @param log the conversion log of the copy
     */
    public CnxDetails(CnxDetails other, String log)
    {
        this(other.version, other.creator, other.timestamp, other.type, log);
    }

    /**
     * @param version the format version
     * @param creator the program that created the file
     * @param timestamp when the file was created, in ms
     * @param type the kind of spectrometer file the spectrum came from
     * @param log the conversion log; null for none
     */
    public CnxDetails(int version, String creator, long timestamp, FidSource type, String log)
    {
        this.version = version;
        // A null creator or type throws NullPointerException.
        this.creator = Preconditions.checkNotNull(creator);
        this.timestamp = timestamp;
        this.type = Preconditions.checkNotNull(type);
        // A null log is stored as "", so getConversionLog never returns null and equals can call
        // log.equals safely.
        this.log = MoreObjects.firstNonNull(log, "");
    }

    /**
     * The format version as given, or -1 for details of no known file.
     */
    public int getVersion()
    {
        return version;
    }

    /** @return the program that created the file */
    public String getCreator()
    {
        return creator;
    }

    /** @return when the file was created, in ms */
    public long getTimestamp()
    {
        return timestamp;
    }

    /** @return the kind of spectrometer file the spectrum came from */
    public FidSource getType()
    {
        return type;
    }

    /** @return the conversion log */
    public String getConversionLog()
    {
        return log;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Null is not an instance, so it is never equal. The class is final, so the comparison is
        // symmetric.
        if (!(obj instanceof CnxDetails))
        {
            return false;
        }
        final CnxDetails that = (CnxDetails) obj;
        return version == that.version && creator.equals(that.creator) && timestamp == that.timestamp
            && type == that.type && log.equals(that.log);
    }

    @Override
    public int hashCode()
    {
        // Uses the same five fields as equals, so equal details hash alike.
        return Objects.hash(version, creator, timestamp, type, log);
    }
}
