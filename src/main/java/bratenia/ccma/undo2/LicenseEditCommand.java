package bratenia.ccma.undo2;

import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.utils.StringUtils2;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

/**
 * Base class for commands that edit one attribute of a LicenseState.
 * Any extra information needed to completely execute the command (and undo it, if necessary), must be 
 * stored in the command object itself, which is a subclass of this class.
 * The command must be run in the JavaFX Application Thread.
 * 
 */
abstract class LicenseEditCommand extends BaseCommand {
		
	/*
	 * Fields
	 */
	private final Object value;
	private final String description;
	protected final LicenseManagerContext license;
	
	protected Object previousValue; // will not be null after command has executed
	
	/**
	 * @param license			The nonnull LicenseManagerContext whose LicenseState will be edited 
	 * 							by this command.
	 * @param value				The nonnull value to assign to the attribute this command affects. 
	 * 							Additional information may be included in subclasses as needed.
	 * @param description		The nonblank name of the action (e.g., "applying feature group"), which 
	 * 							is used in the log.
	 * @param silent			Whether to not execute the command in the usual way (see 
	 * 							{@link #setSilent(boolean)}).
	 */
	protected LicenseEditCommand(LicenseManagerContext license, Object value, String description, boolean silent) {
		
		super(true, true, silent);
		
		if (license == null || value == null || StringUtils2.isBlank(description)) { throw new IllegalArgumentException(); }
		
		this.license = license;
		this.description = description;
		this.value = value;
	}
	
	/*==================================================
	 * COMMAND EXECUTION
	 *==================================================*/
	
	/**
	 * Executes the command.
	 */
	@Override
	public final void run() {
		
		super.run();
		FxThreads.assertThread(true);
		
		LicenseState state = license.getLicenseState();

		previousValue = applyValue(state, value);
		
		assert(previousValue != null);	
		
		if (!isSilent()) {
			
			state.setModified(true);
			Log.logObject("LICENSE CHANGE: " + description);
		}
	}
	
	/**
	 * Assigns the given value to the attribute of the state that this command changes.
	 * 
	 * @return		The previous value of the attribute being changed.
	 */
	protected abstract Object applyValue(LicenseState state, Object value);
}
