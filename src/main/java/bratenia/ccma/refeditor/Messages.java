/*
 * Holds the Reference Editor's localized strings in public static fields that the Eclipse NLS
 * loader fills when the class is initialized. The static block passes the bundle name and this
 * class to NLS.initializeMessages, which gives each field the bundle value whose key equals the
 * field's name. Callers read the fields directly and pass the ones with placeholders to printf
 * along with their arguments.
 */
package bratenia.ccma.refeditor;

import bratenia.ccma.util.NlsMessages;

import org.eclipse.osgi.util.NLS;

/**
 * Provides the i18n message resources of the Reference Editor.
 *
 * Clients reference the public, static fields directly; the field names are the keys of the loaded message bundle.
 */
public final class Messages extends NlsMessages
{
    /**
     * Each field name, including its trailing $, must match a bundle key exactly. If a field is
     * renamed without its key, it loses its text.
     */
    public static String albumCannotOpenText$;
    public static String albumCannotOpenTitle$;
    public static String albumClusterText$;
    public static String albumFilterText$;
    public static String albumNoProfileText$;
    public static String albumProfileText$;
    public static String albumSnapshotText$;
    public static String albumVersionText$;
    public static String albumWindowTitle$;
    public static String editRedoMenuName$;
    public static String editUndoMenuName$;
    public static String exitActionName$;
    public static String fieldAdditionalInfoName$;
    public static String fieldAdditionalInfoPrompt$;
    public static String fieldAlternateCasName$;
    public static String fieldAlternateNamesName$;
    public static String fieldCcidName$;
    public static String fieldCommonNameName$;
    public static String fieldExternalReferencesName$;
    public static String fieldExternalReferencesPrompt$;
    public static String fieldFormulaName$;
    public static String fieldInchiKeyName$;
    public static String fieldInchiStringName$;
    public static String fieldIupacNameName$;
    public static String fieldLinesPrompt$;
    public static String fieldPrimaryCasName$;
    public static String fieldSmilesName$;
    public static String fieldStructureFileName$;
    public static String fieldSystemName$;
    public static String fieldWeightName$;
    public static String metaCompoundFilterText$;
    public static String newActionHotKey$;
    public static String newActionName$;
    public static String newFilename$;
    public static String openActionHotKey$;
    public static String openActionName$;
    public static String openAlbumActionName$;
    public static String openAlbumDelayText$;
    public static String openAlbumFileChooserTitle$;
    public static String openDelayText$;
    public static String openFileChooserTitle$;
    public static String refusedFieldsText$;
    public static String saveActionHotKey$;
    public static String saveActionName$;
    public static String saveAsActionName$;
    public static String saveDelayText$;
    public static String saveFileChooserTitle$;

    static
    {
        // This runs once, when the class is initialized, so the fields are filled before any
        // caller can read them.
        NLS.initializeMessages("messages.en_US.refeditor-messages", Messages.class);
    }

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static fields.
     */
    private Messages()
    {
    }
}
