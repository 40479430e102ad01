/*
 * Turns an album file into an AlbumBuilder in two passes. read parses each block of the album into
 * objects, taking the format 1 path only when the version block says format 1, and build sorts
 * those objects into the builder by their type. A refused block, an invalid snapshot or an I/O or
 * runtime exception along the way ends with null rather than a partial album.
 */
package bratenia.ccma.album;

import bratenia.ccma.album.rules.v1.AlbumRuleSetV1;
import bratenia.ccma.album.rules.v1.PHSnapShotV1;
import bratenia.ccma.album.rules.v2.AlbumParser;
import bratenia.ccma.album.rules.v2.CompoundProfileRuleSet;
import bratenia.ccma.album.rules.v2.PHSnapShotRuleSet;
import bratenia.ccma.album.rules.v2.TemplateRuleSet;
import bratenia.ccma.model.compound.album.Album;
import bratenia.ccma.model.compound.album.AlbumBuilder;
import bratenia.ccma.model.compound.album.SnapshotCluster;
import bratenia.ccma.model.compound.album.Snapshot;
import bratenia.ccma.model.compound.album.SpectrumCluster;
import bratenia.ccma.model.compound.album.Template;
import bratenia.ccma.model.compound.album.rules.AlbumVersionInfo;
import bratenia.ccma.model.compound.album.rules.CompoundProfile;
import bratenia.ccma.model.compound.album.rules.PHSnapShot;
import bratenia.ccma.model.compound.album.rules.ParseHelper;
import bratenia.utils.log.Log;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * Reads a reference compound's album: its version, profile, template and pH snapshots. An album in format 1 has
 * its pH snapshots in the format 1 rule set; any other is read in format 2.
 */
public final class AlbumReader
{
    private AlbumReader()
    {
    }

    /**
     * @param path an album file.
     * @return what the album holds, or null if the file is no album or one of its blocks is refused.
     */
    public static AlbumBuilder read(Path path)
    {
        try
        {
            Album album = Album.read(path);
            AlbumVersionInfo version = null;
            if (album.hasVersion())
            {
                StringBuffer payload = new StringBuffer();
                album.readVersion(payload);
                version = AlbumParser.parseVersion(payload);
            }
            // An album with no version block, or with any version other than 1, goes to
            // AlbumParser.parseAlbum. A null list from either path ends the read with null.
            List parsed = version != null && version.getAlbumFormatVersion() == 1
                ? parseFormat1(album, version) : AlbumParser.parseAlbum(album);
            return parsed == null ? null : build(parsed);
        }
        catch (IOException | RuntimeException e)
        {
            // Runtime exceptions are caught too, so a malformed block that makes a parser or the
            // build throw is logged and reported as null, like a file that cannot be read.
            Log.logWithThrowable("Cannot read the album " + path, e);
            return null;
        }
    }

    /** Parses the blocks of a format 1 album, in the order {@link AlbumParser#parseAlbum} gives them. */
    private static List parseFormat1(Album album, AlbumVersionInfo version)
    {
        // The list starts with the version, so build finds it among the other entries.
        List results = Lists.newArrayList(version);
        StringBuffer payload = new StringBuffer();
        if (album.hasProfile() && album.readProfile(payload))
        {
            // Profile and template blocks are parsed with the format 2 rule sets; only the
            // snapshots use the format 1 set.
            results.add(ParseHelper.parseProfileBlock(payload, new CompoundProfileRuleSet()));
        }
        // The buffer is emptied before each read, so each parse sees the text of one block only.
        payload.setLength(0);
        if (album.hasTemplate() && album.readTemplate(payload))
        {
            results.add(ParseHelper.parseTemplateBlock(payload, new TemplateRuleSet()));
        }
        for (Integer id : album.getPHSnapShotIDs())
        {
            payload.setLength(0);
            album.readPHSnapShot(id, payload);
            List snapshot = ParseHelper.parseSnapshotBlock(payload, new AlbumRuleSetV1());
            // A failed or empty snapshot parse is stored as null. The check below then refuses the
            // whole album, as it does for a null profile or template result.
            results.add(snapshot == null || snapshot.isEmpty() ? null : snapshot);
        }
        return results.contains(null) ? null : results;
    }

    private static AlbumBuilder build(List parsed)
    {
        AlbumBuilder builder = new AlbumBuilder();
        List<List> snapshots = Lists.newArrayList();
        for (Object entry : parsed)
        {
            // Entries are told apart by type. A list whose first element is a PHSnapShot holds one
            // snapshot, and any other list is taken as the template block. An empty list throws on
            // get(0), which read catches.
            if (entry instanceof AlbumVersionInfo)
            {
                builder.setVersionInfo((AlbumVersionInfo) entry);
            }
            else if (entry instanceof CompoundProfile)
            {
                builder.setProfile((CompoundProfile) entry);
            }
            else if (((List) entry).get(0) instanceof PHSnapShot)
            {
                snapshots.add((List) entry);
            }
            else
            {
                Template template = TemplateRuleSet.buildTemplate((List) entry);
                if (template == null)
                {
                    return null;
                }
                builder.setTemplate(template);
            }
        }
        // Snapshots are built only after the loop. buildPHSnapShot receives the builder, and by
        // then the version, profile and template are already in it, whatever their place in the
        // list.
        for (List data : snapshots)
        {
            Snapshot snapshot = PHSnapShotRuleSet.buildPHSnapShot(data, builder);
            if (snapshot == null || !((PHSnapShot) data.get(0)).isValid())
            {
                return null;
            }
            // Format 1 gives one T2 for the whole snapshot, so it is copied onto every cluster of
            // the built snapshot.
            if (data.get(0) instanceof PHSnapShotV1)
            {
                for (SpectrumCluster cluster : snapshot.getClusters())
                {
                    ((SnapshotCluster) cluster).setT2(((PHSnapShotV1) data.get(0)).getT2());
                }
            }
            builder.addSnapshot(snapshot);
        }
        return builder;
    }
}
