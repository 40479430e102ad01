package bratenia.ccma.application.options;

import bratenia.ccma.cnxfile.CnxContents;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.nio.file.Path;
import java.util.Map;

/**
 * Defines the public interface for reading the options that can be passed along
 * with a CNX document, optionally carrying an already loaded CNX model.
 */
public class CnxOptions extends OverlayOptions
{
    private final CnxContents mCnxModel;

    public CnxOptions()
    {
        this((Map<String, ?>) null);
    }

    public CnxOptions( Path openedFile )
    {
        this(openedFile == null ? null : ImmutableMap.<String, Object> of("opened.file", openedFile));
    }

    public CnxOptions( Map<String, ?> source )
    {
        super(source);

        CnxContents cnxModel = null;

        if ( source != null )
        {
            if ( source.containsKey("cnxmodel") )
            {
                cnxModel = (CnxContents) source.get("cnxmodel");
            }
        }

        // The CnxModel flag is private and can only be set at construction time,
        // so enforce contract obligations about how it is related to the other flags
        if ( cnxModel != null )
        {
            Preconditions.checkNotNull(getDocumentFile());
            Preconditions.checkArgument(getOpenedFile() == null);
        }

        mCnxModel = cnxModel;
    }

    @Override
    public boolean isUnopened()
    {
        return super.isUnopened() && mCnxModel == null;
    }

    @Override
    public boolean shouldDeleteOpenedFile()
    {
        return super.shouldDeleteOpenedFile() && mCnxModel == null;
    }

    public boolean hasNoCnxModel()
    {
        return mCnxModel == null;
    }

    public boolean hasCnxModel()
    {
        return !hasNoCnxModel();
    }

    public CnxContents getCnxModel()
    {
        Preconditions.checkNotNull(mCnxModel);

        return mCnxModel;
    }
}
