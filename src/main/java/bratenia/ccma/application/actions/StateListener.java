package bratenia.ccma.application.actions;

import bratenia.ccma.application.FeatureFlags;

/**
 * a listener for notifying clients when a module is activated or
 * deactivated.
 * 
 */
public interface StateListener
{

    //************REGION Public Methods*******************************************

    /**
     * called when the specified feature is activated.
     * 
     * @param feature the feature that was just activated.
     */
    public void onActivated(FeatureFlags feature);


    /**
     * called when the specified feature is deactivated.
     * 
     * @param feature the feature that was just deactivated.
     */
    public void onDeactivated(FeatureFlags feature);

}
