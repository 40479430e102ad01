package bratenia.ccma.model.compound.album;

import bratenia.ccma.model.compound.album.rules.AlbumVersionInfo;
import bratenia.ccma.model.compound.album.rules.CompoundProfile;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Collects what is read from an album: its version, the profile of its compound, its template and its pH
 * snapshots, which are checked against the template.
 */
public final class AlbumBuilder
{
    private AlbumVersionInfo versionInfo = null;
    private CompoundProfile profile = null;
    private Template template = null;
    private final List<Snapshot> snapshots = Lists.newArrayList();

    /** @return a new, empty pH snapshot; it is not yet one of the album's. */
    public Snapshot newSnapshot()
    {
        return new Snapshot();
    }

    /** @param snapshot a snapshot read from the album. */
    public void addSnapshot(Snapshot snapshot)
    {
        Preconditions.checkNotNull(snapshot);
        snapshots.add(snapshot);
    }

    /** @return the album's snapshots, in the order they were read. */
    public List<Snapshot> getSnapshots()
    {
        return ImmutableList.copyOf(snapshots);
    }

    /** @param template the album's template. */
    public void setTemplate(Template template)
    {
        this.template = template;
    }

    /** @return the album's template, or null if it has none yet. */
    public Template getTemplate()
    {
        return template;
    }

    public void setVersionInfo(AlbumVersionInfo versionInfo)
    {
        this.versionInfo = versionInfo;
    }

    /** @return the album's version, or null if none was read. */
    public AlbumVersionInfo getVersionInfo()
    {
        return versionInfo;
    }

    public void setProfile(CompoundProfile profile)
    {
        this.profile = profile;
    }

    /** @return the profile of the album's compound, or null if the album has none. */
    public CompoundProfile getProfile()
    {
        return profile;
    }
}
