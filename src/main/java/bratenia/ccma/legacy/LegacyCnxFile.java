package bratenia.ccma.legacy;

import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;
import bratenia.utils.persist.ZipArchive;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * This class provides a clean interface to all the different data types that are stored in CNX files. It 
 * also takes care of reading from a CNX file safely.
 * <p>
 * Instances of this class are created using the factory method {@link #open(java.nio.file.Path)}.
 */
final class LegacyCnxFile {
    /**
     * Every section type held by this file must implement this, because dispose casts each loaded
     * section to it.
     */
    interface Disposable { void dispose(); }
    
    private ZipArchive reader = null;
    private CnxFileReader2 fileHeader = null;
    private SpectrumSection spectrumSection = null;
    private AnalysisSection analysisSection = null;
    private ConcentrationSection concentrationSection = null;
    private TransformSection transformSection = null;
    /**
     * Guards dispose and the disposed check only; the lazy section getters do not otherwise
     * synchronize.
     */
    private final Object lock = new Object();
    private boolean disposed = false;
    
    /**
     * Opens the given cnx file. This will fail and return null if there is an error during this process.
     * @param cnxFile the fully qualified path of the cnx file
     * @return the CnxFile object for the file, or null if there is an error
     */
    public static final LegacyCnxFile open(final Path cnxFile) {
        LegacyCnxFile file = null;
        try {
            // Any exception from construction, including the IOException for a missing file or a
            // version above 7, is logged here and becomes a null result.
            file = new LegacyCnxFile(cnxFile, false);
        } catch (Exception ex) {
            Log.logWithThrowable("ERROR opening CNXFile: " + cnxFile, ex);
        }
        return file;
    }

    /**
     * Constructs a new CnxFile, reading in the cnx file path provided. Consumers of this class should call
     * the dispose() method on this instance when finished with it. See {@link #dispose()}.
     * @param cnxFilePath the file to open
     * @param newCnx signal if a new cnx file is being created instead of an existing one read
     * @throws IOException if there is a problem reading this file
     */
    private LegacyCnxFile(final Path cnxFilePath, final boolean newCnx) throws IOException {
        FxThreads.assertThread(false);
        try {
            // do basic precondition checking:
            if (cnxFilePath == null) {
                if (newCnx) {
                    throw new IOException("Can't create new CNXFile with null file");
                } else {
                    // A null path leaves the file with no archive; the header is still requested
                    // below, but the version limit is then skipped.
                    reader = null;
                }
            } else if (newCnx) {
                reader = null;
            } else if (!Files.exists(cnxFilePath)) {
                throw new IOException("File does not exist: " + cnxFilePath);
            } else {
                reader = new ZipArchive(cnxFilePath);
            }
            
            // complete the open operation; see which version of the file we're working with:
            boolean map = (reader != null);
            // Parsing the header here means every opened file has a cached header. If it can't be
            // parsed, getFileHeader returns null, and the NullPointerException from getInfo lands
            // in the Throwable branch, so construction still fails with an IOException.
            int version = getFileHeader().getInfo().getVersion();

            // newer file versions are not supported:
            if (map) {
                // Versions up to and including 7 are accepted. The limit applies only when reading
                // from an archive.
                if (version > 7) {
                    throw new IOException("Cannot open CNXFiles with version > 7");
                }
            } 
        } catch (final IOException ex) {
            // Dispose before rethrowing so the archive opened above is closed; the half-built
            // object never reaches a caller.
            dispose();
            throw ex;
        } catch (Throwable t) {
            dispose();
            Log.logWithThrowable("Unexpected CNXFile problem: ", t);
            // Unexpected errors are logged and wrapped here, so the constructor only ever throws
            // IOException.
            throw new IOException("Error constructing CNXFile");
        }
    }
    
    /**
     * This method frees all resources owned by this CNXFile object and by any of its loaded
     * sections. The order that the elements are disposed is not guaranteed.
     */
    public void dispose() {
        // Repeated calls return at once. The flag is set only at the end of the locked block.
        if (disposed) {
            return;
        } else {
            synchronized (lock) {
                // Passing true disposes only the sections already parsed, in the fixed order
                // header, spectrum, analysis, concentration, transform, all before the archive is
                // closed. Passing false would parse every missing section just to dispose it.
                for (Iterator i = collectSections(true); i.hasNext();) {
                    ((Disposable) i.next()).dispose();
                }
                fileHeader = null;
                spectrumSection = null;
                analysisSection = null;
                concentrationSection = null;
                transformSection = null;
                
                if (reader != null) {
                    try {
                        // A failure to close is logged, not thrown, so the file still ends up
                        // marked disposed.
                        reader.close();
                    } catch (Exception ex) {
                        Log.logWithThrowable("Couldn't close CNXFile archive", ex);
                    }
                }
                reader = null;
                // From here on every accessor throws IllegalStateException.
                disposed = true;
            }
        }
    }
    
    /**
     * Returns the reader used for this file. If there is some problem with this file this method might
     * return null.
     * @return the reader used for this file, or perhaps null
     */
    ZipArchive getReader() {
        synchronized (lock) {
            checkNotDisposed();
            return this.reader;
        }
    }
    
    /**
     * Returns the Version section for this cnx file. If this is the first time the version section has
     * been fetched, it will be parsed before it is returned. If this file is not a valid cnx file, then
     * null may be returned.
     * @return the version section for this cnx file, or perhaps null
     */
    public CnxFileReader2 getFileHeader() {
        checkNotDisposed();
        try {
            // A failed parse leaves the field null, so the next call parses and logs again; the
            // same holds for every section getter below.
            if (fileHeader == null) {
                fileHeader = new CnxFileReader2(this);
            }
            return fileHeader;
        } catch (IOException ex) {
            Log.logWithThrowable("Couldn't obtain version info from this file. It probably isn't a valid CNX file.", ex);
            return null;
        }
    }

    /**
     * Returns the Spectrum section for this cnx file. If this is the first time the spectrum section 
     * has been fetched, it will be parsed before it is returned. If this file is not a valid cnx file, 
     * then null may be returned.
     * @return the spectrum section for this cnx file, or perhaps null
     */   
    public SpectrumSection getSpectrumSection() {
        checkNotDisposed();
        try {
            if (spectrumSection == null) {
                spectrumSection = new SpectrumSection(this);
            }
            return spectrumSection;
        } catch (IOException ex) {
            Log.logObject("Couldn't obtain spectrum info from this file. It probably isn't a valid CNX file.");
            Log.logThrowable(ex);
            return null;
        }
    }
    
    /**
     * Returns the Analysis section for this cnx file. If this is the first time the analysis section
     * has been fetched, it will be parsed before it is returned. If this file is not a valid cnx file,
     * then null may be returned.
     * @return the analysis section for this cnx file, or perhaps null
     */    
    public AnalysisSection getAnalysisSection() {
        checkNotDisposed();
        try {
            if (analysisSection == null) {
                analysisSection = new AnalysisSection(this);
            }
            return analysisSection;
        } catch (SAXException ex) {
            Log.logWithThrowable("Couldn't obtain analysis info from this file. It probably isn't a valid CNX file.", ex);
            return null;
        }
    }
    
    /**
     * Returns the concentration settings section for this cnx file. If this is the first time the section
     * has been fetched, it will be parsed before it is returned. If this file is not a valid cnx file,
     * then null may be returned.
     * @return the concentration section for this cnx file, or perhaps null
     */    
    public ConcentrationSection getConcentrationSection() {
        checkNotDisposed();
        try {
            if (concentrationSection == null) {
                concentrationSection = new ConcentrationSection(this);
            }
            return concentrationSection;
        } catch (SAXException ex) {
            Log.logWithThrowable("Couldn't obtain concentration info from this file. It probably isn't a valid CNX file.", ex);
            return null;
        }
    }

    public TransformSection getTransformSection() {
        checkNotDisposed();
        boolean cl = false;
        try {
            if (transformSection == null) {
                transformSection = new TransformSection(this);
            }
            return transformSection;
        } catch (SAXException ex) {
            Log.logThrowable(ex);
            if (!cl) Log.logObject("Couldn't obtain transform info from this file.\n It probably isn't a valid CNX file.");
            return null;
        }
    }
    
    private void checkNotDisposed() {
        synchronized (lock)  {
            if (disposed) {
                throw new IllegalStateException("CNXFILE has already been disposed");
            }
        }
    }

    /**
     * Return an Iterator over the sections of this CnxFile.
     *
     * @param forceLoad true if only the sections that have already been fetched should be
     * returned; false to fetch and parse every section first.
     * @return an Iterator over the non-null sections of this CnxFile.
     * @see #getFileHeader()
     * @see #getAnalysisSection()
     * @see #getConcentrationSection()
     * @see #getSpectrumSection()
     * @see #getTransformSection()
     */
    private Iterator collectSections(boolean forceLoad) {
        List temp = Lists.newLinkedList();
        CnxFileReader2 fh = null;
        SpectrumSection ss = null;
        AnalysisSection as = null;
        ConcentrationSection cs = null;
        TransformSection ts = null;

        // True copies only the cached fields without parsing anything. False goes through the
        // getters, which parse missing sections and give null for those that fail.
        if (forceLoad) {
            fh = this.fileHeader;
            ss = this.spectrumSection;
            as = this.analysisSection;
            cs = this.concentrationSection;
            ts = this.transformSection;
        } else {
            fh = getFileHeader();
            ss = getSpectrumSection();
            as = getAnalysisSection();
            cs = getConcentrationSection();
            ts = getTransformSection();
        }
        // Null sections are left out, so the iterator never yields null to the cast in dispose.
        if (fh != null) {
            temp.add(fh);
        }
        if (ss != null) {
            temp.add(ss);
        }
        if (as != null) {
            temp.add(as);
        }
        if (cs != null) {
            temp.add(cs);
        }
        if (ts != null) {
            temp.add(ts);
        }
        return temp.iterator();
    }

    @Override
    public String toString() {
        return "[Legacy CNXFile]";
    }
}
