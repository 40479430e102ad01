/*
 * Defines the Digester rules that turn a libraryInfo element, at any depth, into a LibraryData
 * filled from its attributes and child elements. Creation, setter calls and the hand-off to the
 * parent object are all keyed on element paths, and the rules are tied to the namespace returned
 * by getNamespaceURI.
 */
package bratenia.ccma.compound;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

class LibraryInfoRuleSet extends RuleSetBase {
	//-----------------------------------------------------------------------
	@Override
	public void addRuleInstances(Digester digester) {

		// Set up LibraryData objects.

		digester.addObjectCreate("*/libraryInfo", LibraryData.class.getName());
		// The single parameter comes from the libraryID attribute, not from the element body.
		digester.addCallMethod("*/libraryInfo", "setLibraryID", 1);
		digester.addCallParam("*/libraryInfo", 0, "libraryID");
		// When the element ends, the finished LibraryData is passed to the add method of the
		// object beneath it on the digester stack.
		digester.addSetNext("*/libraryInfo", "add", Object.class.getName());

		// A parameter count of 0 makes Digester pass the element's body text as the only argument;
		// the other zero-count rules below work the same way.
		digester.addCallMethod("*/libraryInfo/buildDate", "setBuildDate", 0);

		digester.addCallMethod("*/libraryInfo/name", "setDisplayName", 0);

		// Both parameters read the same ph attribute, so a fixed range is stored with equal
		// bounds: ph="7.0" gives setPHRange("7.0", "7.0").
		digester.addCallMethod("*/libraryInfo/phRange/fixed", "setPHRange", 2);
		digester.addCallParam("*/libraryInfo/phRange/fixed", 0, "ph");
		digester.addCallParam("*/libraryInfo/phRange/fixed", 1, "ph");

		// A variable range takes its two bounds from the separate minPh and maxPh attributes.
		digester.addCallMethod("*/libraryInfo/phRange/variable",
				"setPHRange", 2);
		digester.addCallParam("*/libraryInfo/phRange/variable",
				0, "minPh");
		digester.addCallParam("*/libraryInfo/phRange/variable",
				1, "maxPh");

		// Handle "*/libraryInfo/transformablePhRange," 
		// if present, where supported.
		digester.addCallMethod("*/libraryInfo/transformablePhRange",
				"setTransformablePhRange", 2);
		digester.addCallParam("*/libraryInfo/transformablePhRange",
				0, "minPh");
		digester.addCallParam("*/libraryInfo/transformablePhRange",
				1, "maxPh");
				
		digester.addCallMethod("*/libraryInfo/experimentConditions/pulseSequence", "setPulseSequence" , 0);

		digester.addCallMethod("*/libraryInfo/experimentConditions/preAcquisitionDelay", "setPreacquisitionDelay" , 0);

		digester.addCallMethod("*/libraryInfo/experimentConditions/acquisitionTime", "setAcquisitionTime" , 0);

		digester.addCallMethod("*/libraryInfo/experimentConditions/temperatureKelvin", "setTemperatureKelvin" , 0);

		digester.addCallMethod("*/libraryInfo/experimentConditions/spectrometerFrequency", "setSpectrometerFrequency" , 0);

		digester.addCallMethod("*/libraryInfo/comment", "setComment" , 0);
	}

	@Override
	public String getNamespaceURI()
    {
        return "bratenia:oddjob:library:1";
    }
}
