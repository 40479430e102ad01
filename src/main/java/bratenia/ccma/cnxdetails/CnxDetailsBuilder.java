/*
 * Collects CNX detail fields as strings, parsing the numbers and mapping the file type, then
 * checks them all together in getCNXDetails and yields a CnxDetails only if every check passes.
 * Unset or unparsable numbers fall back to -1, which the checks treat as missing.
 */
package bratenia.ccma.cnxdetails;

import bratenia.ccma.core.importer.nmr.fid.FidSource;
import bratenia.ccma.cnxfile.CnxDetails;
import bratenia.utils.log.Log;

public class CnxDetailsBuilder
{
    private static final FidSource NO_SOURCE = null;
    private int version = -1;
    private String creator = "";
    private long creationDate = -1;
    private FidSource nmrFileType = FidSource.UNKNOWN;
    private String conversionLog = "";

    /**
     * Runs every check without stopping at the first failure, so each bad field gets its own log
     * line before false is returned.
     */
    private boolean isValid()
    {
        boolean isValid = true;
        // Versions below 7 are rejected, so "6" parses fine but still fails here; -1 is caught by
        // the same test.
        if (version == -1 || version < 7) {
            Log.logObject(" * bad cnx version");
            isValid = false;
        }
        if (creator == null || creator.isEmpty()) {
            Log.logObject(" * bad creator");
            isValid = false;
        }
        // Only the -1 sentinel is rejected, so other negative timestamps pass.
        if (creationDate == -1) {
            Log.logObject(" * bad creation date");
            isValid = false;
        }
        // Fails only when the mapped source is null; the UNKNOWN default passes.
        if (nmrFileType == NO_SOURCE) {
            Log.logObject(" * bad fid source");
            isValid = false;
        }
        // An empty log is accepted; only null fails.
        if (conversionLog == null) {
            Log.logObject(" * bad converter log");
            isValid = false;
        }

        return isValid;
    }

    public CnxDetailsBuilder()
    {
    }

    public final void setCNXVersion(String newVersion)
    {
        try {
            version = Integer.parseInt(newVersion);
        } catch (NumberFormatException e) {
            version = -1;
        }
    }

    public final void setCNXCreator(String newCreator)
    {
        creator = newCreator;
    }

    public final void setCreationDateMs(String newCreationDate)
    {
        try {
            creationDate = Long.parseLong(newCreationDate);
        } catch (NumberFormatException e) {
            creationDate = -1;
        }
    }

    public final void setNMRFiletype(String newNMRFiletype)
    {
        nmrFileType = FidSource.fromString(newNMRFiletype);
    }

    public final void setConversionLog(String newConversionLog)
    {
        conversionLog = newConversionLog;
    }

    public CnxDetails getCNXDetails()
    {
        CnxDetails spectrumData = null;
        if (isValid()) {
            spectrumData = new CnxDetails(version, creator, creationDate, nmrFileType, conversionLog);
        }
        if (spectrumData == null) {
            Log.logObject("ERROR: invalid spectrum data");
        }
        return spectrumData;
    }
}
