/*
 * Loads a CNX document from one of three sources and hands the contents to the subclass through
 * acceptCnx. The sources are a model already held by CnxOptions, a raw FID source imported through
 * ImportService, or a CNX file on disk. The methods share state through fields. prepare sets
 * importParameters, which process and loadFile then read. targetFile and useFile come from the
 * constructor or from a successful import, and loadFile passes them to the license state.
 * errorEntry, set by process, lets showError report the specific import error. The import path
 * therefore depends on prepare running before process.
 */
package bratenia.ccma.session;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.core.app.document.DocumentLoadTask;
import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.app.ui.base.LicenseStateBase;
import bratenia.ccma.core.io.document.file.DocumentFile;
import bratenia.ccma.core.importer.nmr.ImportEntry;
import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.importer.nmr.ImportResult;
import bratenia.ccma.core.importer.nmr.ImportService;
import bratenia.ccma.core.importer.nmr.PathHelper;
import bratenia.ccma.core.importer.nmr.WarningEntry;
import bratenia.ccma.core.importer.nmr.fid.FidImport;
import bratenia.ccma.core.importer.nmr.fid.FidSource;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.application.options.OverlayOptions;
import bratenia.ccma.application.options.PreserveZoomOptions;
import bratenia.ccma.ui.fx.control.stage.AppWindows;

import java.nio.file.Files;
import java.nio.file.Path;

public abstract class CnxLoadTask extends DocumentLoadTask
{
    private ImportParameters importParameters = null;
    private boolean useFile = false;
    private DocumentFile targetFile = null;
    private ImportEntry errorEntry = null;

    public CnxLoadTask(DialogOwner context, CnxOptions cnxPrefs)
    {
        super(context, cnxPrefs);
        // When the options already carry a model, the target file and the save-needed flag come
        // from them rather than from an import.
        if (cnxPrefs.hasCnxModel()) {
            targetFile = cnxPrefs.getDocumentFile();
            useFile = cnxPrefs.isSaveNeeded();
        }
    }

    protected CnxOptions getCnxOptions()
    {
        // The cast relies on the options passed to the base constructor being CnxOptions.
        return (CnxOptions) super.getDocument();
    }

    @Override
    protected final Path resolvePath()
    {
        // With a model present, the stored sourcePath is used as is, with no further resolution.
        if (getCnxOptions().hasNoCnxModel()) {
            return super.resolvePath();
        } else {
            return sourcePath;
        }
    }

    @Override
    protected void loadFile(Path path)
    {
        // If using a fidSource, skip the default handling
        if (getCnxOptions().hasCnxModel() || importParameters != null) {
            DocumentFile documentFile = null;
            boolean useOriginal = false;
            boolean readOnly = false;

            documentFile = targetFile;
            useOriginal = useFile;

            // readOnly becomes true only for an existing file that is not writable; a null or
            // missing file leaves it false.
            if (documentFile != null) {
                if (Files.exists(documentFile.getPath())) {
                    readOnly = !Files.isWritable(documentFile.getPath());
                }
            }
            LicenseStateBase state = getAppContext().getLicenseState();
            state.setSaveNeeded(useOriginal);
            state.setDocumentFile(documentFile);
            state.setReadOnly(readOnly);
        } else {
            super.loadFile(path);
        }
    }

    protected abstract boolean acceptCnx(CnxContents contents);

    @Override
    protected void prepare(Path path)
    {
        super.prepare(path);

        if (getCnxOptions().hasNoCnxModel()) {
            AppWindows window = getAppContext().getStage();
            // Only a valid FID source starts an import; otherwise importParameters stays null and
            // process falls back to CnxFile.load.
            FidSource fidSource = FidSource.fromPath(path);
            if (fidSource.isValid()) {
                FidImport importTask = new FidImport(window, fidSource, path);
                importParameters = importTask.run().getResult();
                // An import that yields no parameters marks the task failed.
                if (importParameters == null) {
                    setFailed(true);
                }
            }
        }
    }

    @Override
    protected final boolean process(Path path)
    {
        CnxContents contents = null;
        boolean ok = true;
        // A model takes priority over an import, and an import takes priority over reading a CNX
        // file.
        if (getCnxOptions().hasCnxModel()) {
            contents = getCnxOptions().getCnxModel();
        } else if (importParameters != null) {
            // If we have a fidSource bound, then import it
            ImportResult result = ImportService.importFile(path, importParameters);
            contents = result.getContents();
            // Success needs both compatible import entries and non-null contents; useFile then
            // tells loadFile to flag the document as needing a save.
            if (checkCompatible(result) && contents != null) {
                Path originalPath = PathHelper.convertPath(path);
                targetFile = new DocumentFile(originalPath, false);
                useFile = true;
            } else {
                ok = false;
                setFailed(true);
                // Keeps the first entry that is an error and not a WarningEntry for showError, or
                // null when there is none.
                errorEntry = result.getEntries().stream()
                        .filter(e -> !(e instanceof WarningEntry) && e.isError())
                        .findFirst()
                        .orElse(null);
            }
        } else {
            contents = CnxFile.load(path);
            if (contents == null) {
                ok = false;
                setFailed(true);
            }
        }

        if (!ok) {
            setFailed(true);
        } else {
            assert contents != null;
        }

        // When the task already counts as done, acceptCnx is skipped and ok is returned.
        if (isDone()) {
            return ok;
        }

        return acceptCnx(contents);
    }

    @Override
    protected boolean showError()
    {
        // A recorded import error is shown with its own message in place of the base class's error
        // handling.
        if (errorEntry != null) {
            Dialogs.showMessage(getAppContext().getStage(), errorEntry.getMessage(),
                    UiStrings.openDocumentCannotOpenTitle$, Dialogs.ERROR, true);
            return true;
        }
        return super.showError();
    }

    protected boolean checkCompatible(ImportResult result)
    {
        // Subclasses can override this to loosen or tighten which import results are accepted.
        return WarningEntry.areCompatible(result.getEntries());
    }

    /**
     * The document, view and options accessors all return the same CnxOptions object.
     */
    @Override
    protected OverlayOptions getDocument()
    {
        return getCnxOptions();
    }

    @Override
    protected PreserveZoomOptions getView()
    {
        return getCnxOptions();
    }

    @Override
    protected DocumentOptions getOptions()
    {
        return getCnxOptions();
    }
}
