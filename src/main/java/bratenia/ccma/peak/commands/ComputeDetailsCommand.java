/*
 * Undoable command that replaces the document's compound with computed details, either from a
 * DetailsTask run here or from details handed in. Before the swap, run keeps a copy of the current
 * compound, and getInverse passes that copy as the details of the reverse command. Undo and redo
 * therefore swap whole compounds without computing again, but getInverse needs a completed,
 * non-silent run first.
 */
package bratenia.ccma.peak.commands;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compound2.PeakCollection;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.workspace.tasks.details.DetailsTask;
import bratenia.utils.ObjectUtils;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/** Undoable command that computes the compound details. */
public final class ComputeDetailsCommand extends BaseCommand {
    
    private final Document document;
    /**
     * Only handed to the DetailsTask and carried unchanged into the inverse command.
     */
    private final boolean reuseDetails;
    private Compound details = null;
    /**
     * Copy of the compound from before this run applied its details; it becomes the inverse
     * command's details.
     */
    private Compound detailsCopy = null;
    

    public ComputeDetailsCommand(Document document) {
        this(document, null, true, false);
    }

    public ComputeDetailsCommand(Document document, boolean reuseDetails) {
        this(document, null, reuseDetails, false);
    }

    public ComputeDetailsCommand(Document document, Compound details) {
        this(document, details, false, false);
    }
    
    private ComputeDetailsCommand(Document document, Compound details, boolean reuseDetails, 
            boolean useLongDescription) {
        super(false, true, useLongDescription);
        Preconditions.checkNotNull(document);
        setShortDescription(UiStrings.compDetailsUndoMenuName$);
        setLongDescription(UiStrings.compDetailsRedoMenuName$);
        this.document = document;
        this.details = details;
        this.reuseDetails = reuseDetails;
    }
    
    /** Computes the details, unless given, and applies them to the document. */
    @Override
    public void run() {
        super.run();
        FxThreads.assertThread(false);
        String commandName = getClass().getName();
        DocumentState esp = document.getState();
        try {
            esp.beginOperation(commandName);
            if (details == null) {
                DetailsTask task = new DetailsTask(document, reuseDetails);
                task.execute();
                // A cancelled task makes the command silent, so the compound is left as it was and
                // detailsCopy stays null.
                if (task.isCancelled()) {
                    setSilent(true);
                } else {
                    details = (Compound) task.getResult();
                    // The default-details flag is cleared only when the result's name differs from
                    // the default display name.
                    if (!ObjectUtils.areEqual(PeakCollection.defaultDisplayName, details.getName())) {
                        esp.setDefaultDetails(false);
                    }
                }
            }
            if (!isSilent()) { 
                assert details != null;  
                Compound m = esp.getCompound();
                assert m != null;
                // The copy is taken before the swap so that the inverse can restore the old
                // compound.
                detailsCopy = new Compound(m);
                FxThreads.runAndWaitSafely(() -> {
                    esp.setCompound(details);
                    esp.setModified(true);
                });
            }            
        } finally {
            // This runs even if the task or the swap throws, so every beginOperation gets its
            // matching endOperation.
            esp.endOperation(commandName);
        }
    }

    /** 
     * Returns a new ComputeDetailsCommand that can be used to reverse this operation. */
    @Override
    public Command getInverse() {
        assert detailsCopy != null;
        return new ComputeDetailsCommand(document, detailsCopy, reuseDetails, 
                !isUseLongDescription());
    }

}
