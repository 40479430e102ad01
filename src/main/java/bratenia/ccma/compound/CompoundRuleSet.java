package bratenia.ccma.compound;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

class CompoundRuleSet extends RuleSetBase {

	/**
	 * Add rules specific to <code>CompoundData.</code>
	 */
	public void addRuleInstances(Digester digester) {

		// Control the creation of CompoundData elements
		digester.addObjectCreate("*/compound", CompoundData.class.getName());
		// The compoundID attribute becomes the only argument of setCCID.
		digester.addCallMethod("*/compound", "setCCID", 1);
		digester.addCallParam("*/compound", 0, "compoundID");

		// Add the compound to the library when it is closed.
		digester.addSetRoot("*/compound", "addFirst", Object.class.getName());

		// Provide values for the created CompoundData element
		digester.addCallMethod("*/compound/inchi", "setInchi", 0);
		// A parameter count of zero makes Digester pass the element's body text to the setter.
		digester.addCallMethod("*/compound/smiles", "setSmiles", 0);
		digester.addCallMethod("*/compound/molecularWeight",
		        "setMolecularWeight", 0);
		digester.addCallMethod("*/compound/concentration",
		        "setLibraryConcExpnMM", 0);
		digester.addCallMethod("*/compound/name", "setName", 0);

		//handle transform groups
		digester.addCallMethod("*/compound/transformGroup/tgCluster",
		        "addClusterToCurrentTransformGroup", 1);
		// No object is created for transformGroup, so these calls go to the enclosing
		// CompoundData, and each tgCluster's clusterID attribute is added to the open group.
		digester.addCallParam("*/compound/transformGroup/tgCluster", 0,
		        "clusterID");

		digester.addCallMethod("*/compound/transformGroup",
		        "closeCurrentTransformGroup");

		/*******************************************************************
		 * cluster
		 ******************************************************************/
		digester.addObjectCreate("*/compound/cluster", ClusterData.class
		        .getName());
		digester.addCallMethod("*/compound/cluster", "setClusterID", 1);
		digester.addCallParam("*/compound/cluster", 0, "clusterID");

		// cluster transform window
		digester.addCallMethod("*/compound/cluster/transformWindow",
		        "setLowerTransformRangePPM", 1);
		digester.addCallParam("*/compound/cluster/transformWindow", 0,
		        "minValuePpm");
		// Both setters fire on the same transformWindow element, one taking minValuePpm and the
		// other maxValuePpm.
		digester.addCallMethod("*/compound/cluster/transformWindow",
		        "setUpperTransformRangePPM", 1);
		digester.addCallParam("*/compound/cluster/transformWindow", 0,
		        "maxValuePpm");

		// This is registered after the cluster creation rule, so it runs at element end while the
		// ClusterData is still on top of the stack.
		digester.addSetRoot("*/compound/cluster", "addFirst", Object.class.getName());

		/*******************************************************************
		 * peak
		 ******************************************************************/

		digester.addObjectCreate("*/compound/cluster/peak", PeakData.class
		        .getName());

		digester.addCallMethod("*/compound/cluster/peak", "setPeakID", 1);
		digester.addCallParam("*/compound/cluster/peak", 0, "peakID");

		digester.addCallMethod("*/compound/cluster/peak/peakCenterPPM",
		        "setCenterExpn", 0);
		digester.addCallMethod("*/compound/cluster/peak/heightAsPercentageOfDSS",
		        "setHeightExpn", 0);
		digester.addCallMethod("*/compound/cluster/peak/widthAsPercentageOfDSS", "setWidthExpn",
		        0);
		digester.addCallMethod("*/compound/cluster/peak/required",
		        "setRequiredExpn", 0);

		// Peaks also go to the root's addFirst, and no rule here links them to their enclosing
		// ClusterData.
		digester.addSetRoot("*/compound/cluster/peak", "addFirst", Object.class.getName());
	}

	/**
	 * XML Namespace Uniform Resource Identifier
	 */
	public String getNamespaceURI() {
		// Digester matches this rule set only against elements in this namespace.
		return "bratenia:oddjob:library:1";
	}
}
