package bratenia.ccma.ui.model.core;

/**
 * A {@link SettingsListener} that ignores every change; subclasses override what they need.
 */
public class SettingsAdapter implements SettingsListener
{
    @Override
    public void onSettingsChanged(boolean applying)
    {
    }
}
