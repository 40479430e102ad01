package bratenia.ccma.profile.meta;

import bratenia.ccma.cache.key.CompoundKey;

import bratenia.utils.fxthread.BusyTracker;
import bratenia.utils.fxthread.EventBus;

/**
 * Classes subordinate to MetaProfile used to make sub-profiles
 * (concentration, transform, ...) enablable.
 */
abstract class FlagBase {
    
    /**
     * Each change in the tracker's active state is passed to the profile listeners as
     * onFlagChanged.
     */
    private BusyTracker flags = new BusyTracker() {
        @Override
        public void onActiveChanged(boolean state) {
            getNotifier().fireAll(p -> ((ProfileListener) p).onFlagChanged(state));
        }
    };
    
    protected FlagBase() { }
    
    /** Returns true iff the flag tracker is active. */
    public final boolean isEnabled() { return flags.isActive(); }
    
    /** Set and unset a flag used to indicate whether the meta profile (or one of its sub-profiles) is enabled. */
    public final void setFlag(String name, boolean enabled) {
        // Flags are named tokens. Enabling adds the name and disabling removes it, so each caller
        // should use its own name.
        if (enabled) flags.addToken(name);
        else flags.removeToken(name);
    }
    
    /** Use the MetaProfile notifier. */
    protected abstract EventBus getNotifier();
    
    /** Implemented by MetaProfile. */
    protected abstract void invalidate(CompoundKey conc);
}
