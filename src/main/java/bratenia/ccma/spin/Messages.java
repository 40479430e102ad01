/*
 * Holds the Spin Simulator's user-facing texts as public static String fields that Eclipse NLS
 * fills in from a properties bundle when the class is first initialized. Commands, dialogs and
 * actions read these fields directly; texts with placeholders, such as the spin system and
 * definition names, go through Messages.printf, as SpinChooser does.
 */
package bratenia.ccma.spin;

import bratenia.ccma.util.NlsMessages;

import org.eclipse.osgi.util.NLS;

/**
 * The Spin Simulator's messages. The field names are the keys of the bundle
 * messages/en_US/spin-messages.properties.
 */
public final class Messages extends NlsMessages {

    /**
     * Undo and redo menu names come in pairs, one pair per editing command; keep both of a pair
     * when adding or renaming one.
     */
    public static String adjustPositionUndoMenuName$;
    public static String adjustPositionRedoMenuName$;
    public static String adjustScalingFactorUndoMenuName$;
    public static String adjustScalingFactorRedoMenuName$;
    public static String adjustWidthUndoMenuName$;
    public static String adjustWidthRedoMenuName$;
    public static String editFrequencyUndoMenuName$;
    public static String editFrequencyRedoMenuName$;
    public static String editProtonsUndoMenuName$;
    public static String editProtonsRedoMenuName$;
    public static String reassignSpinDefUndoMenuName$;
    public static String reassignSpinDefRedoMenuName$;
    public static String removeSpinDefinitionUndoMenuName$;
    public static String removeSpinDefinitionRedoMenuName$;
    public static String removeSpinSystemUndoMenuName$;
    public static String removeSpinSystemRedoMenuName$;
    /**
     * ProtonConflictCommand shows these two as its warning's text and title.
     */
    public static String protonConflictDialogTitle$;
    public static String protonConflictDialogText$;
    public static String spinChooserTitle$;
    public static String spinChooserText$;
    public static String spinChooserTargetLabel$;
    public static String spinChooserNewSystem$;
    /**
     * Formatted with printf: spinSystemName$ takes the one-based system number,
     * spinDefinitionName$ the definition's position and proton count.
     */
    public static String spinSystemName$;
    public static String spinDefinitionName$;
    public static String newSimulationActionName$;
    public static String openSimulationActionName$;
    public static String openSpectrumActionName$;
    public static String saveSimulationActionName$;
    public static String saveAsSimulationActionName$;
    public static String frequencyLabel$;
    public static String algorithmLabel$;
    public static String spinSystemLabel$;
    public static String scalingFactorLabel$;
    public static String spinDefinitionsLabel$;
    public static String protonsLabel$;
    public static String widthLabel$;
    public static String removeSpinDefinitionActionName$;
    public static String reassignSpinDefActionName$;
    public static String removeSpinSystemActionName$;
    public static String spectrumCurveName$;
    public static String simulationCurveName$;
    public static String simulationFileFilter$;
    public static String openSimulationChooserTitle$;
    public static String saveSimulationChooserTitle$;
    public static String openSimulationDelayDialogText$;
    public static String saveSimulationDelayDialogText$;
    public static String openSpectrumChooserTitle$;
    public static String openSpectrumFailedTitle$;
    public static String openSpectrumFailedText$;

    static {
        // Each field name must match a key in the bundle, because NLS assigns texts by field name
        // when the class loads; renaming a field without its key leaves that field without its
        // bundle text.
        NLS.initializeMessages("messages.en_US.spin-messages", Messages.class);
    }

    private Messages() {
    }
}
