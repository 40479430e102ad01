/*
 * Tracks the current MetaProfile of a ProfileProvider and keeps a set of listeners attached to
 * whichever profile is current. Listeners are recorded in the monitor EventBus. On a METAPROFILE
 * change, onEvent calls updateProfile, which moves the monitor's subscriptions from the old
 * profile's notifier to the new one. Listener changes, reset and profile swaps synchronize on the
 * holder.
 */
package bratenia.ccma.session;

import bratenia.ccma.core.app.overlay.OverlayBase;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profile.meta.ProfileListener;
import bratenia.utils.fxthread.EventBus;

public class MetaprofileHolder extends OverlayBase
{
    private final ProfileProvider source;
    private final EventBus monitor = new EventBus();
    private MetaProfile profile;

    public MetaprofileHolder(ProfileProvider source)
    {
        super(source);
        this.source = source;
        // Subscribes to METAPROFILE changes so that onEvent sees profile swaps.
        register(ProfileProvider.ChangeType.METAPROFILE);
    }

    @Override
    public synchronized void reset()
    {
        // Reset expects every listener to have been removed first.
        monitor.assertNoListeners();
        profile = null;
        super.reset();
    }

    @Override
    protected boolean onEvent(Object what)
    {
        boolean needsValidation = super.onEvent(what);
        if (ProfileProvider.ChangeType.METAPROFILE.equals(what)) {
            updateProfile();
            // A profile swap always asks for validation, whatever the base class returned.
            needsValidation = true;
        }
        return needsValidation;
    }

    public synchronized void addListener(boolean async, ProfileListener listener)
    {
        monitor.addSubscription(async, listener);
        // Attaching to the current profile takes effect at once; later swaps carry the listener
        // over through the monitor.
        if (profile != null) {
            profile.addListener(async, listener);
        }
    }

    public synchronized void removeListener(ProfileListener listener)
    {

        monitor.unsubscribe(listener);
        if (profile != null) {
            profile.removeListener(listener);
        }
    }

    private synchronized void updateProfile()
    {
        MetaProfile newProfile = source.getProfile();
        if (profile != null) {
            // Detaches from the old profile before attaching to the new one, so listeners stop
            // hearing the old profile.
            profile.getNotifier().removeAllFrom(monitor);
        }
        // A null profile leaves listeners held only in the monitor until a non-null profile
        // arrives.
        if (newProfile != null) {
            newProfile.getNotifier().addAllFrom(monitor);
        }
        profile = newProfile;

    }
}
