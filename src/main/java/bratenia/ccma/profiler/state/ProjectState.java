package bratenia.ccma.profiler.state;

import bratenia.ccma.app.ui.base.LicenseStateBase;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxDetails;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.session.MetaprofileHolder;
import bratenia.ccma.session.ProfileProvider;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spectrum.Spectrum;
import bratenia.utils.fxthread.FxThreads;

/**
 * The document of a CNX window: the CNX that it shows, with its details, spectrum and metaprofile, and the state of
 * its file. The metaprofile and the details are held by a {@link ProfileProvider}.
 */
public class ProjectState extends LicenseStateBase
{
    /** The properties of the document besides the state of its file. */
    public static enum Property
    {
        /** The CNX shown: its spectrum, metaprofile and details. */
        CONTENTS,
    }

    private final ProfileProvider profiles = new ProfileProvider(getClass().getSimpleName())
    {
        @Override
        public MetaprofileHolder createHolder()
        {
            return new MetaprofileHolder(this);
        }
    };
    private PeakList peakList = null;

    /**
     * Shows the given CNX as the document. May be called on any thread.
     *
     * @param contents the CNX
     */
    public void setContents(CnxContents contents)
    {
        final PeakList newPeakList = new PeakList(contents.getSpectrum());
        FxThreads.runAndWaitSafely(() -> {
            peakList = newPeakList;
            profiles.setDetails(contents.getDetails());
            profiles.setProfile(contents.getMetaprofile());
            fireChanged(Property.CONTENTS);
        });
    }

    /** @return the CNX shown, or null if none is loaded */
    public CnxContents getContents()
    {
        return isLoaded() ? new CnxContents(getCnxDetails(), peakList, getMetaProfile()) : null;
    }

    /** @return true if a CNX is shown */
    public boolean isLoaded()
    {
        return peakList != null;
    }

    /** @return the spectrum shown, or null */
    public Spectrum getSpectrum()
    {
        return peakList;
    }

    /** @return the spectrum shown, or null */
    public PeakList getPeakList()
    {
        return peakList;
    }

    /** @return the metaprofile of the CNX shown, or null */
    public MetaProfile getMetaProfile()
    {
        return profiles.getProfile();
    }

    /** @return the details of the CNX shown, or null */
    public CnxDetails getCnxDetails()
    {
        return profiles.getDetails();
    }

    /** Closes the CNX shown: the document is empty again. */
    @Override
    public void reset()
    {
        FxThreads.runAndWaitSafely(() -> {
            peakList = null;
            profiles.reset();
            fireChanged(Property.CONTENTS);
            super.reset();
        });
    }
}
