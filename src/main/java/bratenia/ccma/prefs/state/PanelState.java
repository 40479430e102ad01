package bratenia.ccma.prefs.state;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;

/**
 * The state of the preference panels together: whether any panel holds changes not yet saved, and whether any
 * change takes effect only after a restart. Each panel reports under its own identifier. Used on the FX thread.
 */
public final class PanelState
    {
    private final Set<String> dirtyPanels = Sets.newHashSet();
    private final Set<String> restartPanels = Sets.newHashSet();
    private final ReadOnlyBooleanWrapper dirty = new ReadOnlyBooleanWrapper(this, "dirty", false);
    private final ReadOnlyBooleanWrapper restartRequired = new ReadOnlyBooleanWrapper(this, "restartRequired", false);

    /**
     * @param isDirty true if the panel holds changes not yet saved.
     * @param panelId the panel.
     */
    public void setDirty(boolean isDirty, String panelId)
        {
        update(dirtyPanels, isDirty, panelId);
        dirty.set(!dirtyPanels.isEmpty());
        }

    /**
     * @param isRequired true if a change the panel holds takes effect only after a restart.
     * @param panelId the panel.
     */
    public void setRestartRequired(boolean isRequired, String panelId)
        {
        update(restartPanels, isRequired, panelId);
        restartRequired.set(!restartPanels.isEmpty());
        }

    /** @return true while any panel holds changes not yet saved. */
    public ReadOnlyBooleanProperty dirtyProperty()
        {
        return dirty.getReadOnlyProperty();
        }

    /** @return true while any panel holds a change that takes effect only after a restart. */
    public ReadOnlyBooleanProperty restartRequiredProperty()
        {
        return restartRequired.getReadOnlyProperty();
        }

    private static void update(Set<String> panels, boolean add, String panelId)
        {
        Preconditions.checkNotNull(panelId);
        if (add)
            panels.add(panelId);
        else
            panels.remove(panelId);
        }
    }
