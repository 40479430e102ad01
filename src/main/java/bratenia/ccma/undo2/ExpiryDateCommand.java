/*
 * Undoable command that sets the expiry date on a LicenseState. applyExpiryDate normalizes the
 * requested date and compares it with the stored date, which LicenseState already keeps
 * normalized. It sets the date only when the two differ, otherwise marks the command silent, and
 * returns the stored date as the previous value. getInverse wraps that previous value in a new
 * ExpiryDateCommand.
 */
package bratenia.ccma.undo2;

import bratenia.ccma.app.model.license.License;
import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.Messages;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.utils.command.Command;

import com.google.common.base.Preconditions;

/**
 * Changes the expiry date of a License, keeping state that can be used to undo the change.
 * 
 */
public final class ExpiryDateCommand extends LicenseEditCommand {
	
	public ExpiryDateCommand(LicenseManagerContext license, Long expiryDate) {
		
		this(license, expiryDate, false);
	}

	private ExpiryDateCommand(LicenseManagerContext license, Long expiryDate, boolean silent) {
		
		super(license, expiryDate, "changing expiry date", silent);
		
		// A null date is rejected with NullPointerException, but only after the superclass
		// constructor has received the value.
		Preconditions.checkNotNull(expiryDate);
		
		setShortDescription(Messages.changeExpiryDateUndoMenuName$);
		setLongDescription(Messages.changeExpiryDateRedoMenuName$);
	}
	
	/*==================================================
	 * Methods
	 *==================================================*/
	
	@Override
	public Command getInverse() {
		
		return new ExpiryDateCommand(this.license, (Long)this.previousValue, !this.isUseLongDescription());
	}
	
	@Override
	protected Object applyValue(LicenseState state, Object value) {
		
		Long newDate = (Long)value;
		return applyExpiryDate(state, newDate);
	}
	
	protected Long applyExpiryDate(LicenseState state, Long value) {
		
		// Normalizing first means a request that differs from the stored date only before
		// normalization compares equal to it. Such a request changes nothing and turns the command
		// silent.
		Long newValue = License.normalizeDate(value);
		Long previousValue = state.getExpiryDate();
		
		if (!newValue.equals(previousValue)) { state.setExpiryDate(newValue); }
		else { this.setSilent(true); }
		
		return previousValue;
	}
}
