/*
 * Adds a new.license flag to the document options, read only from a Boolean value. When it is set,
 * the options count as opened without a file, and the opened file is not deleted.
 */
package bratenia.ccma.application.options;

import java.util.Map;

/**
 * Defines the public interface for reading the options that can be passed to
 * the license manager.
 */
public final class NewLicenseOptions extends DocumentOptions
{
    private final boolean mIsNewLicense;

    public NewLicenseOptions()
    {
        this((Map<String, ?>) null);
    }

    public NewLicenseOptions( Map<String, ?> source )
    {
        super(source);

        boolean isNewLicense = false;

        if ( source != null )
        {
            if ( source.containsKey("new.license") && source.get("new.license") instanceof Boolean )
            {
                isNewLicense = (Boolean) source.get("new.license");
            }
        }

        mIsNewLicense = isNewLicense;
    }

    public boolean isNewLicense()
    {
        return mIsNewLicense;
    }

    @Override
    public boolean isUnopened()
    {
        // A new license counts as opened without a file: {"new.license": true} alone gives false,
        // while {} gives true.
        return !isNewLicense() && super.isUnopened();
    }

    @Override
    public boolean shouldDeleteOpenedFile()
    {
        // A new license never deletes the opened file, whatever delete.opened.file says.
        return !isNewLicense() && super.shouldDeleteOpenedFile();
    }
}
