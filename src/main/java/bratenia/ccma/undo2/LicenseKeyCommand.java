package bratenia.ccma.undo2;

import bratenia.ccma.app.model.license.KeyVersion;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.licman.FeatureGroup;
import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.Messages;
import bratenia.ccma.undo2.FeatureGroupCommand.FeatureGroupState;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.utils.command.Command;

import java.util.EnumSet;

/**
 * Applies a license key to a License, keeping state that can be used to undo the change.
 * 
 */
public final class LicenseKeyCommand extends LicenseEditCommand {
	
	/*
	 * Fields
	 */
	private FeatureGroupState previousState; // edition string and features to restore on the next undo or redo
	
	public LicenseKeyCommand(LicenseManagerContext license, KeyVersion keyVersion) {
		
		this(license, keyVersion, null, false);
	}
	
	private LicenseKeyCommand(LicenseManagerContext license, KeyVersion keyVersion, FeatureGroupState previousState, boolean silent) {
		
		super(license, keyVersion, "changing license key", silent);
		
		setShortDescription(Messages.changeLicenseVersionUndoMenuName$);
		setLongDescription(Messages.changeLicenseVersionRedoMenuName$);

		this.previousState = previousState;
	}
		
	/*==================================================
	 * Methods
	 *==================================================*/
	
	@Override
	public Command getInverse() {
		
		return new LicenseKeyCommand(this.license, (KeyVersion)this.previousValue, this.previousState, !this.isUseLongDescription());
	}
	
	@Override
	protected Object applyValue(LicenseState state, Object value) {
		
		KeyVersion newVersion = (KeyVersion)value;
		return applyLicenseKey(state, newVersion);
	}
	
	protected KeyVersion applyLicenseKey(LicenseState state, KeyVersion value) {
				
		KeyVersion previousVersion = state.getLicenseKey();
		
		if (value != previousVersion) {
			
			state.setLicenseKey(value);
			
			if (this.previousState == null) { // executed for the first time
				
				FeatureGroupState newState = resolveState(previousVersion, value, state.getEditionString(), state.getFeatures());
				this.previousState = new FeatureGroupState(state); // therefore its state will be what "undo" must restore
				state.setFeatures(newState.getFeatures());
				state.setEditionString(newState.getName());
			}
			else {
				
				// insofar as possible, return to the state recorded in previousState
				FeatureGroupState current = new FeatureGroupState(state);
				state.setFeatures(this.previousState.getFeatures());
				state.setEditionString(this.previousState.getName());
				
				this.previousState = current; // therefore its state will be what "redo" must restore
			}
		}
		else { this.setSilent(true); }
		
		return previousVersion;
	}
	
	private FeatureGroupState resolveState(KeyVersion oldVersion, KeyVersion newVersion, String editionString, EnumSet features) {
		
		FeatureGroup exactFullMatch = null;
		
		for (FeatureGroup group : FeatureGroup.forKeyVersion(oldVersion)) {
			
			if (group.getEditionString().equals(editionString) && group.getFeatures().equals(features)) { exactFullMatch = group; }
		}
		
		FeatureGroupState result = null;
		
		if (exactFullMatch != null) {  // state matches a group of the older key version, so return the corresponding group of newVersion
			
			// prefer a match by edition string and features, then by edition string only, else the first group of newVersion
			
			FeatureGroup exactNameAndFeaturesMatch = null;
			FeatureGroup exactNameOnlyMatch = null;

			for (FeatureGroup group : FeatureGroup.forKeyVersion(newVersion)) {

				if (group.getEditionString().equals(editionString) && group.getFeatures().equals(features)) { exactNameAndFeaturesMatch = group; break; }
				else if (group.getEditionString().equals(editionString)) { exactNameOnlyMatch = group; }
			}
			
			FeatureGroup newGroup = null;
			
			if (exactNameAndFeaturesMatch != null) { newGroup = exactNameAndFeaturesMatch; }
			else if (exactNameOnlyMatch != null) { newGroup = exactNameOnlyMatch; }
			else { newGroup = FeatureGroup.forKeyVersion(newVersion).iterator().next(); }
			
			result = new FeatureGroupState(newGroup);
		}
		else { // custom features that match no group of the older key version
			
			features.retainAll(LicenseFeature.supportedBy(newVersion)); // keep only those supported by newVersion
			result = new FeatureGroupState(editionString, features);
		}
		
		return result;
	}
}
