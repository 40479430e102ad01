/*
 * Undoable command that sets the activation key on a LicenseState. applyActivationKey records the
 * current key, sets the new one only if it differs, and otherwise marks the command silent; it
 * returns the recorded key. getInverse builds another ActivationKeyCommand that carries
 * previousValue, with the negation of isUseLongDescription as its silent flag.
 */
package bratenia.ccma.undo2;

import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.Messages;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.utils.command.Command;

/**
 * Changes the activation key of a License, keeping state that can be used to undo the change.
 * 
 */
public class ActivationKeyCommand extends LicenseEditCommand {
	
	public ActivationKeyCommand(LicenseManagerContext license, String activationKey) {
		
		this(license, activationKey, false);
	}

	private ActivationKeyCommand(LicenseManagerContext license, String activationKey, boolean silent) {
		
		super(license, activationKey, "changing activation key", silent);
		
		setShortDescription(Messages.changeActivationKeyUndoMenuName$);
		setLongDescription(Messages.changeActivationKeyRedoMenuName$);
	}
	
	/*==================================================
	 * Methods
	 *==================================================*/
	
	@Override
	public Command getInverse() {
		
		return new ActivationKeyCommand(this.license, (String)this.previousValue, !this.isUseLongDescription());
	}
	
	@Override
	protected Object applyValue(LicenseState state, Object value) {
		
		String newKey = (String)value;
		return applyActivationKey(state, newKey);
	}
	
	protected String applyActivationKey(LicenseState state, String value) {
		
		String previousValue = state.getActivationKey();
		
		// An equal key leaves the state untouched and sets the command silent. A null value throws
		// NullPointerException at equals.
		if (!value.equals(previousValue)) { state.setActivationKey(value); }
		else { this.setSilent(true); }
		
		return previousValue;
	}
}
