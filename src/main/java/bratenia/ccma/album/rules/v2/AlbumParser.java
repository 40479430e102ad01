package bratenia.ccma.album.rules.v2;

import bratenia.ccma.model.compound.album.Album;
import bratenia.ccma.model.compound.album.rules.AlbumVersionInfo;
import bratenia.ccma.model.compound.album.rules.ClusterLink;
import bratenia.ccma.model.compound.album.rules.Cluster;
import bratenia.ccma.model.compound.album.rules.CompoundProfile;
import bratenia.ccma.model.compound.album.rules.PHSnapShot;
import bratenia.ccma.model.compound.album.rules.ParseHelper;
import bratenia.ccma.model.compound.album.rules.Peak;
import bratenia.ccma.model.compound.album.SnapshotCluster;
import bratenia.utils.log.Log;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class will parse an album file.
 */
public class AlbumParser {

    /**
     * Parse a Album into Java objects.
     * The returned list holds the AlbumVersionInfo, the CompoundProfile
     * (if present), the parsed template list (if present) and one
     * parsed list per pH snapshot.
     *
     * @param album The record to parse
     * @return The result of the parsing, or null if there was a problem
     */
    public static List parseAlbum(Album album) {
        if (album == null) {
            throw new IllegalArgumentException();
        }

        boolean ok = true;
        List results = Lists.newArrayList();

        // convert version info
        if (album != null) {
            if (album.hasVersion()) {
                StringBuffer payload = new StringBuffer();
                ok = album.readVersion(payload);
                if (!ok) {
                    Log.logObject("Problem getting album version block");
                } else {
                    AlbumVersionInfo versionInfo = parseVersion(payload);
                    if (versionInfo != null) {
                        results.add(versionInfo);
                    } else {
                        ok = false;
                        Log.logObject("Version is not rule set 2");
                    }
                }
            } else {
                Log.logObject("No version information... using default");
                AlbumVersionInfo info = new AlbumVersionInfo();
                info.setAlbumFormatVersion(AlbumVersionInfo.UNKNOWN_ALBUM_FORMAT_VERSION);
                info.setSoftwareBuild(AlbumVersionInfo.UNKNOWN_SOFTWARE_BUILD);
                results.add(info);
            }

            if (ok && album.hasProfile()) {
                StringBuffer payload = new StringBuffer();
                ok = album.readProfile(payload);
                if (!ok) {
                    Log.logObject("Problem getting profile block");
                } else {
                    CompoundProfile profile = parseProfile(payload);
                    if (profile != null) {
                        results.add(profile);
                    } else {
                        ok = false;
                        Log.logObject("Profile is not rule set 2");
                    }
                }
            }

            if (ok && album.hasTemplate()) {
                StringBuffer payload = new StringBuffer();
                ok = album.readTemplate(payload);
                if (!ok) {
                    Log.logObject("Problem getting template block");
                } else {
                    List template = parseTemplate(payload);
                    if (template != null) {
                        results.add(template);
                    } else {
                        Log.logObject("Template is not rule set 2");
                        ok = false;
                    }
                }
            }

            if (ok) {
                Set phIDs = album.getPHSnapShotIDs();
                if (phIDs.size() > 0) {
                    Iterator iter = phIDs.iterator();
                    while (iter.hasNext() && ok) {
                        Integer oneID = (Integer) iter.next();
                        StringBuffer payload = new StringBuffer();
                        ok = album.readPHSnapShot(oneID.intValue(), payload);
                        if (!ok) {
                            Log.logObject("Problem getting pH data block");
                        } else {
                            List phList = parsePHSnapShot(payload);
                            if (phList != null && !phList.isEmpty()) {
                                results.add(phList);
                            } else {
                                Log.logObject("PHSnapShot is not rule set 2");
                                ok = false;
                            }
                        }
                    }
                }
            }
        }


        if (!ok) {
            results.clear();
            return null;
        }
        return results;
    }

    /**
     * Parse the body of the version portion of the album file.
     *
     * @param value The text of the body of the version block
     * @return the converted form, or null if there was an error
     */
    public static final AlbumVersionInfo parseVersion(Object value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }

        return ParseHelper.parseVersionBlock(value, new AlbumVersionRuleSet());
    }

    /**
     * Parse the body of the profile portion of the album file.
     *
     * @param value The text of the body of the profile tag
     * @return the converted form, or null if there was an error
     */
    protected static final CompoundProfile parseProfile(Object value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }

        return ParseHelper.parseProfileBlock(value, new CompoundProfileRuleSet());
    }

    /**
     * Parse the body of the pHData portion of the album file.
     *
     * @param value The text of the body of the pHData block
     * @return the converted form, or null if there was an error
     */
    @SuppressWarnings("unchecked")
    protected static final List parsePHSnapShot(Object value) {
        List pHData;

        if (value == null) {
            throw new IllegalArgumentException();
        }

        pHData = ParseHelper.parseSnapshotBlock(value, new PHSnapShotRuleSet());

        if (pHData == null) {
            return null;
        }
        if (!validateEntries(pHData)) {
            pHData.clear();
            return null;
        }
        return pHData;
    }

    /**
     * Validate that all the objects in the parsed pH data block
     * are valid data. Entries of an unrecognized type are logged
     * and skipped.
     *
     * @param entries the parsed objects of one pH data block
     * @return true if valid
     */
    private static boolean validateEntries(List entries) {
        Iterator iter = entries.iterator();
        boolean ok = true;
        while (iter.hasNext() && ok) {
            Object oneEntry = iter.next();
            if (oneEntry instanceof PHSnapShot)	{
                PHSnapShot one = (PHSnapShot)oneEntry;
                if (!one.isValid()) {
                    Log.logObject("invalid pH");
                    ok = false;
                }
            } else if (oneEntry instanceof SnapshotCluster.JLevel) {
                SnapshotCluster.JLevel one = (SnapshotCluster.JLevel)oneEntry;
                if (!one.isValid()) {
                    Log.logObject("invalid jlevel");
                    ok = false;
                }
            } else if (oneEntry instanceof Peak) {
                Peak one = (Peak)oneEntry;
                if (!one.isValid()) {
                    Log.logObject("invalid peak");
                    ok = false;
                }
            } else if (oneEntry instanceof Cluster) {
                Cluster one = (Cluster)oneEntry;
                if (!one.isValid()) {
                    Log.logObject("invalid cluster");
                    ok = false;
                }
            } else if (oneEntry instanceof ClusterLink) {
                ClusterLink one = (ClusterLink)oneEntry;
                if (!one.isValid()) {
                    Log.logObject("invalid link");
                    ok = false;
                }
            } else {
                Log.logObject("Unrecognized list type");
            }
        }
        return ok;
    }

    /**
     * Parse the body of the template portion of the album file.
     *
     * @param value The text of the body of the template block
     * @return the converted form, or null if there was an error
     */
    protected static final List parseTemplate(Object value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }

        return ParseHelper.parseTemplateBlock(value, new TemplateRuleSet());
    }
}
