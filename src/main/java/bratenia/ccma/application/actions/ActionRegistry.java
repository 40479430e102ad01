/*
 * Builds the launcher's UI actions: one ItemConfigurer per launchable feature plus a help action.
 * Each has a name and, for most, a tooltip formatted from ActivationStrings with the feature's
 * display name, an icon, and a click handler that posts a new launch task to LauncherService.
 * Construction registers a licence callback with Activation and a StateListener with
 * LauncherService, then computes the initial enabled flags; each later callback recomputes all of
 * them through updateEnabledState. start() calls unregisterListeners and then setup on every
 * configurer, and actionFor lets other code fetch the configurer for a FeatureFlags constant.
 */
package bratenia.ccma.application.actions;

import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.fx.util.config.ItemConfigurerBuilder;
import bratenia.ccma.application.ActivationStrings;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.activation.LicenseListener;
import bratenia.ccma.application.actions.tasks.CustomizerAction;
import bratenia.ccma.application.actions.tasks.HelpAction;
import bratenia.ccma.application.actions.tasks.LauncherAction;
import bratenia.ccma.application.actions.tasks.LibManAction;
import bratenia.ccma.application.actions.tasks.LicManAction;
import bratenia.ccma.application.actions.tasks.PrefManAction;
import bratenia.ccma.application.actions.tasks.ProcessorAction;
import bratenia.ccma.application.actions.tasks.ProfilerAction;
import bratenia.ccma.application.actions.tasks.RefEditorAction;
import bratenia.ccma.application.actions.tasks.SimulatorAction;

import com.google.common.base.Preconditions;


/**
 * Java runs field initializers before the constructor body, so all ten configurers already exist
 * when the constructor calls updateEnabledState. Each click handler builds a new task object, so
 * no task instance is shared between launches.
 */
public final class ActionRegistry
{

    //************REGION Data Members*********************************************

    /**
     * the configurable launcher action.
     */
    public final ItemConfigurer         launcherAction              = ItemConfigurerBuilder.create().
        name(ActivationStrings.printf(ActivationStrings.startLauncherActionName$,
            FeatureFlags.LAUNCHER.getDisplayName())).
        icon("/graphics/icons/nmrSuite/24x24/nmr.suite.png").
        onAction(e -> {LauncherService.postTask(new LauncherAction(), false);}).
        build();

    /**
     * the configurable profiler action.
     */
    public final ItemConfigurer         profilerAction              = ItemConfigurerBuilder.create().
        name(ActivationStrings.printf(ActivationStrings.startProfilerActionName$,
            FeatureFlags.PROFILER.getDisplayName())).
        tooltip(ActivationStrings.printf(ActivationStrings.startProfilerActionToolTip$,
            FeatureFlags.PROFILER.getDisplayName())).
        icon("/graphics/icons/profiler/24x24/profiler.png").
        onAction(e -> {LauncherService.postTask(new ProfilerAction(), false);}).
        build();

    
    /**
     * the configurable processor action.
     */
    public final ItemConfigurer         processorAction             = ItemConfigurerBuilder.create().
        name(ActivationStrings.printf(ActivationStrings.startProcessorActionName$,
            FeatureFlags.PROCESSOR.getDisplayName())).
        tooltip(ActivationStrings.printf(ActivationStrings.startProcessorActionToolTip$,
            FeatureFlags.PROCESSOR.getDisplayName())).
        icon("/graphics/icons/processor/24x24/processor.png").
        onAction(e -> {LauncherService.postTask(new ProcessorAction(), false);}).
        build();


    /**
     * the configurable customizer action.
     */
    public final ItemConfigurer         customizerAction            = ItemConfigurerBuilder.create().
        name(ActivationStrings.printf(ActivationStrings.startCustomizerActionName$,
            FeatureFlags.CUSTOMIZER.getDisplayName())).
        tooltip(ActivationStrings.printf(ActivationStrings.startCustomizerActionToolTip$,
            FeatureFlags.CUSTOMIZER.getDisplayName())).
        icon("/graphics/icons/customizer/24x24/customizer.png").
        onAction(e -> {LauncherService.postTask(new CustomizerAction(), false);}).
        build();

    
    /**
     * the configurable simulator action.
     */
    public final ItemConfigurer         simulatorAction             = ItemConfigurerBuilder.create().
        name(ActivationStrings.printf(ActivationStrings.startSimulatorActionName$,
            FeatureFlags.SIMULATOR.getDisplayName())).
        tooltip(ActivationStrings.printf(ActivationStrings.startSimulatorActionToolTip$,
            FeatureFlags.SIMULATOR.getDisplayName())).
        icon("/graphics/icons/simulator/24x24/simulator.png").
        onAction(e -> {LauncherService.postTask(new SimulatorAction(), false);}).
        build();

    
    /**
     * the configurable libman action.
     */
    public final ItemConfigurer         libManAction                = ItemConfigurerBuilder.create().
        name(ActivationStrings.printf(ActivationStrings.startLibManActionName$,
            FeatureFlags.LIBMAN.getDisplayName())).
        tooltip(ActivationStrings.printf(ActivationStrings.startLibManActionToolTip$,
            FeatureFlags.LIBMAN.getDisplayName())).
        icon("/graphics/icons/libman/24x24/libman.png").
        onAction(e -> {LauncherService.postTask(new LibManAction(), false);}).
        build();


    /**
     * the configurable licman action.
     */
    public final ItemConfigurer         licManAction                = ItemConfigurerBuilder.create().
        name(ActivationStrings.printf(ActivationStrings.startLicManActionName$,
            FeatureFlags.LICMAN.getDisplayName())).
        tooltip(ActivationStrings.printf(ActivationStrings.startLicManActionToolTip$,
            FeatureFlags.LICMAN.getDisplayName())).
        icon("/graphics/icons/libman/24x24/libman.png").
        onAction(e -> {LauncherService.postTask(new LicManAction(), false);}).
        build();


    /**
     * the configurable reference editor action.
     */
    public final ItemConfigurer         refEditorAction             = ItemConfigurerBuilder.create().
        name(ActivationStrings.printf(ActivationStrings.startRefEditorActionName$,
            FeatureFlags.REFEDITOR.getDisplayName())).
        tooltip(ActivationStrings.printf(ActivationStrings.startRefEditorActionToolTip$,
            FeatureFlags.REFEDITOR.getDisplayName())).
        icon("/graphics/icons/libman/24x24/libman.png").
        onAction(e -> {LauncherService.postTask(new RefEditorAction(), false);}).
        build();


    /**
     * the configurable preference manager action.
     */
    public final ItemConfigurer         prefManAction               = ItemConfigurerBuilder.create().
        name(ActivationStrings.printf(ActivationStrings.startPrefManActionName$,
            FeatureFlags.PREFMAN.getDisplayName())).
        tooltip(ActivationStrings.printf(ActivationStrings.startPrefManActionToolTip$,
            FeatureFlags.PREFMAN.getDisplayName())).
        onAction(e -> {LauncherService.postTask(new PrefManAction(), false);}).
        build();

    
    /**
     * the configurable help action.
     */
    public final ItemConfigurer         helpAction                  = ItemConfigurerBuilder.create().
        name(ActivationStrings.helpCommandHelpActionName$).
        tooltip(ActivationStrings.helpCommandHelpActionToolTip$).
        icon("/graphics/icons/common/24x24/help.png").
        hotKey(ActivationStrings.helpCommandHelpActionHotKey$).
        onAction(e -> {LauncherService.postTask(new HelpAction(null), false);}).
        build();

    
    
    //************REGION Instance Fields******************************************

    private LicenseListener             refreshCallback;
    /**
     * Kept in a field so the same listener instance created in registerListeners can be handed to
     * removeListener later; it is null until registerListeners runs.
     */
    private StateListener               stateListener;
    
    
    //************REGION Ctors****************************************************

    ActionRegistry()
    {
        
        //register listeners
        registerListeners();

        //set the initial state
        updateEnabledState();

    }

    
    //************REGION Public Methods*******************************************

    /**
     * Unregisters the listeners and sets up each action.
     */
    void start()
    {
        
        //unregister listeners
        unregisterListeners();

        //set up the actions
        launcherAction.setup();
        // setup is called on all ten configurers, the same set whose enabled flags
        // updateEnabledState writes. A new action field needs a line here, a line in
        // updateEnabledState and, if it maps to a feature, a case in actionFor.
        profilerAction.setup();
        processorAction.setup();
        customizerAction.setup();
        simulatorAction.setup();
        libManAction.setup();
        licManAction.setup();
        refEditorAction.setup();
        prefManAction.setup();
        helpAction.setup();
    }


    /**
     * Both listeners end in updateEnabledState, so the registry keeps no incremental state: any
     * licence or module event recomputes every enabled flag from scratch. The lambda is stored in
     * refreshCallback before it is handed to Activation, so the identical instance can be referred
     * to in unregisterListeners.
     */
    private void registerListeners()
    {
        
        //instantiate the callback
        refreshCallback = () -> updateEnabledState();
        
        //connect
        Activation.getInstance().addListener(refreshCallback);

        
        //instantiate the state listener
        stateListener = new StateListener()
        {
            
            // The feature argument is ignored, so activating a single module re-evaluates every
            // action rather than only the matching one.
            @Override
            public void onActivated(FeatureFlags feature)
            {
                //update button state
                updateEnabledState();
            }
            
            // Deactivation takes the same path, so the flags are recomputed whichever direction a
            // module's state moves.
            @Override
            public void onDeactivated(FeatureFlags feature)
            {
                //update button state
                updateEnabledState();
            }
            
        };
        
        //connect
        LauncherService.getInstance().addListener(stateListener);
    }


    /**
     * Called only from start(), before any setup call; the stateListener passed to LauncherService
     * here is the same instance registerListeners added.
     */
    private void unregisterListeners()
    {

        //disconnect
        Activation.getInstance().notifyListeners(refreshCallback);
        
        //disconnect
        LauncherService.getInstance().removeListener(stateListener);
    }


    /**
     * Called from the constructor, the licence callback and both StateListener methods. It reads
     * only LauncherService.canLaunch and Activation, so repeated calls just rewrite the same flags
     * from the current state.
     */
    private void updateEnabledState()
    {
        //grab the launcher service
        LauncherService service = LauncherService.getInstance();

        // Each feature action is enabled exactly when canLaunch returns true for its own
        // FeatureFlags constant; for example, if canLaunch(PROFILER) is false, profilerAction is
        // set disabled.
        profilerAction.setEnabled(service.canLaunch(FeatureFlags.PROFILER));
        customizerAction.setEnabled(service.canLaunch(FeatureFlags.CUSTOMIZER));
        simulatorAction.setEnabled(service.canLaunch(FeatureFlags.SIMULATOR));
        libManAction.setEnabled(service.canLaunch(FeatureFlags.LIBMAN));
        
        //the licence manager also needs its licence feature
        licManAction.setEnabled(service.canLaunch(FeatureFlags.LICMAN) && Activation.getInstance().canUseLicenseManager());
        refEditorAction.setEnabled(service.canLaunch(FeatureFlags.REFEDITOR));
        processorAction.setEnabled(service.canLaunch(FeatureFlags.PROCESSOR));
        // Help is tied to no feature flag, so it stays enabled whatever the licence or module
        // state; it is also the only configurer that actionFor never returns.
        helpAction.setEnabled(true);
        prefManAction.setEnabled(service.canLaunch(FeatureFlags.PREFMAN));
        launcherAction.setEnabled(service.canLaunch(FeatureFlags.LAUNCHER));
    }

    
    /**
     * returns the {@code ItemConfigurer} for the specified feature.
     * 
     * @param feature the feature for which an action configurer is required.
     * @return the specified configurer.
     * @throws NullPointerException if {@code feature} is {@code null}.
     */
    public ItemConfigurer actionFor(FeatureFlags feature)
    {
        //validate
        Preconditions.checkNotNull(feature);
        
        //return the requested configurer
        switch (feature)
        {
            
            // Each case returns the same configurer instance held in the field, so state set by
            // updateEnabledState is visible through it; for example, actionFor(LIBMAN) yields
            // libManAction, which is enabled exactly when canLaunch(LIBMAN) was true at the last
            // update.
            case PROFILER:
                return profilerAction;
                
            case PROCESSOR:
                return processorAction;

            case CUSTOMIZER:
                return customizerAction;

            case SIMULATOR:
                return simulatorAction;

            case LIBMAN:
                return libManAction;

            // This item's enabled flag also depends on Activation.canUseLicenseManager, so callers
            // cannot read enabled as canLaunch(LICMAN) alone.
            case LICMAN:
                return licManAction;

            case LAUNCHER:
                return launcherAction;

            case PREFMAN:
                return prefManAction;

            case REFEDITOR:
                return refEditorAction;

            // Reached by any FeatureFlags constant without a case above; such a request throws
            // IllegalStateException rather than returning null.
            default:
                throw new IllegalStateException();
        }
    }
    
}
