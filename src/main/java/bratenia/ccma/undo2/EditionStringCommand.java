/*
 * Undoable command that sets the edition string on a LicenseState. applyEditionString records the
 * current string, sets the new one only if it differs, and otherwise marks the command silent; it
 * returns the recorded string. getInverse builds another EditionStringCommand that carries
 * previousValue, with the negation of isUseLongDescription as its silent flag.
 */
package bratenia.ccma.undo2;

import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.Messages;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.utils.command.Command;

/**
 * Changes the edition string of a License, keeping state that can be used to undo the change.
 * 
 */
public final class EditionStringCommand extends LicenseEditCommand {
	
	public EditionStringCommand(LicenseManagerContext license, String editionString) {
		
		this(license, editionString, false);
	}

	private EditionStringCommand(LicenseManagerContext license, String editionString, boolean silent) {
		
		super(license, editionString, "changing edition string", silent);
		
		setShortDescription(Messages.changeEditionStringUndoMenuName$);
		setLongDescription(Messages.changeEditionStringRedoMenuName$);
	}
	
	/*==================================================
	 * Methods
	 *==================================================*/
	
	@Override
	public Command getInverse() {
		
		return new EditionStringCommand(this.license, (String)this.previousValue, !this.isUseLongDescription());
	}
	
	@Override
	protected Object applyValue(LicenseState state, Object value) {
		
		String newString = (String)value;
		return applyEditionString(state, newString);
	}
	
	protected String applyEditionString(LicenseState state, String value) {
		
		String previousValue = state.getEditionString();
		
		// A blank value that differs from the current one reaches setEditionString, which throws
		// IllegalArgumentException. An equal value only marks the command silent.
		if (!value.equals(previousValue)) { state.setEditionString(value); }
		else { this.setSilent(true); }
		
		return previousValue;
	}
}
