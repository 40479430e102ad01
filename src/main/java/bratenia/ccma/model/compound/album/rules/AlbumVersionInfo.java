package bratenia.ccma.model.compound.album.rules;

/**
 * The version block of an album: the format the album is written in and the software build that wrote it. The
 * setters take the text of the album's tags.
 */
public class AlbumVersionInfo
{
    /** The format version of an album that does not state one. */
    public static final String UNKNOWN_ALBUM_FORMAT_VERSION = "-1";

    /** The software build of an album that does not state one. */
    public static final String UNKNOWN_SOFTWARE_BUILD = "unknown";

    private int albumFormatVersion = -1;
    private String softwareBuild = UNKNOWN_SOFTWARE_BUILD;

    /** @param version the album format version, such as "2". */
    public void setAlbumFormatVersion(String version)
    {
        albumFormatVersion = ParseHelper.parseInt(version);
    }

    /** @param build the build (date) of the software that wrote the album. */
    public void setSoftwareBuild(String build)
    {
        softwareBuild = build == null ? UNKNOWN_SOFTWARE_BUILD : build.trim();
    }

    /** @return the album format version, or -1 if it is unknown or not a number. */
    public int getAlbumFormatVersion()
    {
        return albumFormatVersion;
    }

    /** @return the build of the software that wrote the album. */
    public String getSoftwareBuild()
    {
        return softwareBuild;
    }
}
