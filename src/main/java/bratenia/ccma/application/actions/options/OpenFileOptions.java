package bratenia.ccma.application.actions.options;

import bratenia.ccma.application.options.CnxOptions;

import java.util.Map;

/**
 * The options of File ▸ Open: a CNX document that the user chooses, unless the options name its file.
 */
public final class OpenFileOptions extends CnxOptions
{
    /** Lets the user choose the file. */
    public OpenFileOptions()
    {
        super();
    }

    /** @param source the options, as {@link CnxOptions#CnxOptions(Map)} reads them */
    public OpenFileOptions(Map<String, ?> source)
    {
        super(source);
    }
}
