/*
 * Holds the session's current MetaProfile and CnxDetails and calls notifyChange with a ChangeType
 * when either changes. Changes run on the FX thread and fire only when the reference differs.
 */
package bratenia.ccma.session;

import bratenia.ccma.core.app.overlay.OverlayBase;
import bratenia.ccma.core.app.provider.ProviderBase;
import bratenia.ccma.cnxfile.CnxDetails;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.utils.fxthread.FxThreads;

public abstract class ProfileProvider extends ProviderBase
{
    private static final MetaProfile DEFAULT_PROFILE = null;
    private static final CnxDetails DEFAULT_DETAILS = null;

    public enum ChangeType { METAPROFILE, CNX_DETAILS }

    private MetaProfile profile;
    private CnxDetails details;

    public ProfileProvider(String name)
    {
        super(true, name);
        profile = DEFAULT_PROFILE;
        details = DEFAULT_DETAILS;
    }

    @Override
    public void reset()
    {
        // Cleared through the setters so change events fire before the base reset runs.
        setProfile(DEFAULT_PROFILE);
        setDetails(DEFAULT_DETAILS);
        super.reset();
    }

    public void setDetails(final CnxDetails newDetails)
    {
        // Runs on the FX thread and waits, so the new value is in place once this returns; the
        // identity comparison means an equal but distinct object still triggers a notification.
        FxThreads.runAndWaitSafely(() -> {
            if (newDetails != details) {
                details = newDetails;
                notifyChange(ChangeType.CNX_DETAILS);
            }
        });
    }

    public CnxDetails getDetails()
    {
        return details;
    }

    public void setProfile(final MetaProfile newProfile)
    {
        FxThreads.runAndWaitSafely(() -> {
            if (profile != newProfile) {
                profile = newProfile;
                notifyChange(ChangeType.METAPROFILE);
            }
        });
    }

    public MetaProfile getProfile()
    {
        return profile;
    }

    public abstract MetaprofileHolder createHolder();

    @Override
    public OverlayBase getHolder()
    {
        return createHolder();
    }

}
