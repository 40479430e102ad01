package bratenia.ccma.ui.model.core;

/**
 * Receives the changes of the library database's state (see {@link bratenia.ccma.model.ChangeManager#isBusy()}).
 * Each callback is made on the JavaFX thread.
 */
public interface SettingsListener
{
    /**
     * @param applying true when a change of the library begins, false when it has ended
     */
    void onSettingsChanged(boolean applying);
}
