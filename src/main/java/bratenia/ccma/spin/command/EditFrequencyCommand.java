package bratenia.ccma.spin.command;

import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spin.Document;
import bratenia.ccma.spin.Messages;
import bratenia.ccma.spin.context.SpinContext;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

public final class EditFrequencyCommand extends BaseCommand 
	{
    private Document document;
    private final double frequency;
	
	/**
     * The EditFrequencyCommand constructor
     * @param document - the document that contains the data we're operating on
     * @param frequency - the new frequency
     */
    public EditFrequencyCommand(Document document, double frequency) 
    	{
    	super(true, false);

    	Preconditions.checkNotNull(document);

    	setShortDescription(Messages.editFrequencyUndoMenuName$);
    	setLongDescription(Messages.editFrequencyRedoMenuName$);

    	this.document = document;
    	this.frequency = frequency;
    	}

    @Override
    public void run() 
    	{
        super.run();
        FxThreads.assertThread(true);		// Be on the FX Thread

		// Perform the command to set the frequency
        SpinContext context = this.document.getContext();
        PeakList spectrum = context.getPeakList();
        if (spectrum == null)
            {
            throw new IllegalStateException("can't do this when spectrum is null");
            }

        String taskId = this.getClass().getName();
        try
            {
            context.beginScope(taskId);
            context.setFrequency(frequency);
            }
        finally
            {
            context.endScope(taskId);
            }
		}    
	}
