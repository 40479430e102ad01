package bratenia.ccma.dialogs;

import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.actions.ActionNames;

/**
 * Class to show dialogs related to potential attempt to use unlicensed features.
 */
public final class UnlicensedFeatureDialogs {

    /**
     * Initiates process to display generic information about purchasing a license.
     * 
     * @param window AppWindow associated with the information message display
     */
    public static final void showUnlicensedFeature(AppWindows window) {
        showUnlicensedFeature(window, null);
    }

    /**
     * Initiates process to display information about an unlicensed feature.
     * 
     * @param window AppWindow associated with the information message display
     * @param feat optional feature not currently licensed
     */
    public static final void showUnlicensedFeature(AppWindows window, LicenseFeature feat) {
        boolean noLic = Activation.getInstance().isUnlicensed();
        String res =
            UiStrings.printf(UiStrings.pluralize(UiStrings.unlicensedFeatureDialogText$, noLic),
                             BuildInfo.productName(), "http://www.vendor.example/buy");
        if (feat != null) {
            switch (feat) {
            case PROFILER_EVAL_FITTING:
                if (noLic) {
                    res =
                        UiStrings.printf(UiStrings.pluralize(UiStrings.evalFittingFeatureDialogText$,
                                                             noLic), BuildInfo.productName(),
                                         5,
                                         "http://www.vendor.example/buy");
                } else {
                    res =
                        UiStrings.printf(UiStrings.pluralize(UiStrings.evalFittingFeatureDialogText$,
                                                             noLic), 5,
                                         BuildInfo.productName(), "http://www.vendor.example/buy");
                }
                break;
            case PROCESSOR_SAVE:
                res +=
                    UiStrings.printf(UiStrings.processorSaveFeatureAddlDialogText$,
                                     FeatureFlags.PROFILER.getName(),
                                     UiStrings.printf(ActionNames.sendToProfilerActionName$,
                                                      FeatureFlags.PROFILER.getName()));
                break;
            default:
                break;
            }
        }
        Dialogs.showMessage(window, res, UiStrings.pluralize(UiStrings.unlicensedFeatureDialogTitle$,
                                                             noLic), Dialogs.LICENSE_ICON, true);
    }
}
