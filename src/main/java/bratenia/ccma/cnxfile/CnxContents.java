package bratenia.ccma.cnxfile;

import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.spectrum.Spectrum;

import com.google.common.base.Preconditions;

/**
 * The contents of a CNX spectrum file: its details, its spectrum and its metaprofile. They are also handed from one
 * module to another when a document is sent there.
 */
public class CnxContents
{
    private final CnxDetails details;
    private final Spectrum spectrum;
    private final MetaProfile metaprofile;

    /**
     * @throws NullPointerException if an argument is null
     */
    public CnxContents(CnxDetails details, Spectrum spectrum, MetaProfile metaprofile)
    {
        this.details = Preconditions.checkNotNull(details);
        this.spectrum = Preconditions.checkNotNull(spectrum);
        this.metaprofile = Preconditions.checkNotNull(metaprofile);
    }

    public CnxDetails getDetails()
    {
        return details;
    }

    public Spectrum getSpectrum()
    {
        return spectrum;
    }

    public MetaProfile getMetaprofile()
    {
        return metaprofile;
    }
}
