/*
 * Undoable command that sets the licensee on a LicenseState. applyLicensee records the current
 * licensee, sets the new one only if it differs, and otherwise marks the command silent; it
 * returns the recorded value. getInverse builds another LicenseeCommand that carries
 * previousValue, with the negation of isUseLongDescription as its silent flag.
 */
package bratenia.ccma.undo2;

import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.Messages;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.utils.command.Command;

/**
 * Changes the licensee of a License, keeping state that can be used to undo the change.
 * 
 */
public final class LicenseeCommand extends LicenseEditCommand {
	
	public LicenseeCommand(LicenseManagerContext license, String licensee) {
		
		this(license, licensee, false);
	}

	private LicenseeCommand(LicenseManagerContext license, String licensee, boolean silent) {
		
		super(license, licensee, "changing licensee", silent);
		
		setShortDescription(Messages.changeLicenseeUndoMenuName$);
		setLongDescription(Messages.changeLicenseeRedoMenuName$);
	}
	
	/*==================================================
	 * Methods
	 *==================================================*/
	
	@Override
	public Command getInverse() {
		
		return new LicenseeCommand(this.license, (String)this.previousValue, !this.isUseLongDescription());
	}
	
	@Override
	protected Object applyValue(LicenseState state, Object value) {
		
		String newString = (String)value;
		return applyLicensee(state, newString);
	}
	
	protected String applyLicensee(LicenseState state, String value) {
		
		String previousValue = state.getLicensee();
		
		// An equal licensee leaves the state untouched and marks the command silent. The empty
		// string is accepted both here and by setLicensee.
		if (!value.equals(previousValue)) { state.setLicensee(value); }
		else { this.setSilent(true); }
		
		return previousValue;
	}
}
