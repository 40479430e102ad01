/*
 * Maps license XML elements to setter calls for the Digester and writes a License back out under
 * the same element names, so a written file can be read back by these rules. addRuleInstances
 * registers one rule per element, each passing that element's body text to the named method.
 * writeLicense emits the root element with its namespace, then the scalar fields, then a
 * licenseFeatures block with one feature element per license feature.
 */
package bratenia.ccma.license2;

import bratenia.ccma.app.model.license.License;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.utils.persist.ObjectWriter;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

/**
 * Specifies the mapping of XML elements to object  
 * methods that is used to program the SAX Digester.  
 */
public class LicenseRuleSet extends RuleSetBase {
	
	
	/**
	 * Add rules to Digester.
	 */
	public void addRuleInstances(Digester aDigester) {
		
		// Each rule calls its method on the object on top of the Digester stack; no rule here
		// creates that object, so the caller must push the target before parsing.
		aDigester.addCallMethod(
				"license/licensee",
				"setLicensee",
				0);
		
		aDigester.addCallMethod(
				"license/activationKey",
				"setActivationKey",
				0);		
		
		aDigester.addCallMethod(
				"license/lastSaveDateMs",
				"setLastSaveDateMs",
				0);		
		
		aDigester.addCallMethod(
				"license/expiryDateMs",
				"setExpiryDateMs",
				0);	
		
		aDigester.addCallMethod(
				"license/editionString",
				"setEditionString",
				0);
		
		aDigester.addCallMethod(
				"license/licenseKey",
				"setLicenseKey",
				0);
		
		// Fires once per feature element, so addLicenseFeature is called once for each feature the
		// file lists.
		aDigester.addCallMethod(
				"license/licenseFeatures/feature",
				"addLicenseFeature",
				0);
		
	}
	
	
	/**
	 * Writes the given license as XML to the given writer.
	 */
	public static void writeLicense(ObjectWriter aWriter, License aLicense) {

		if(null == aWriter || null == aLicense)
			throw new IllegalArgumentException();
			
		Map<String, String> attrs = Maps.newHashMap();
		attrs.put("xmlns", "bratenia:oddjob:license:1");
		
		
		aWriter.startElementWithAttributes("license", attrs);
		
		// The same map is reused for the children, and clearing it keeps the namespace attribute
		// on the root element only.
		attrs.clear();
		aWriter.writeElement("licensee", attrs, aLicense.getLicensee());
		aWriter.writeElement("activationKey", attrs, aLicense.getActivationKey());
		aWriter.writeElement("lastSaveDateMs", attrs, Long.toString(aLicense.getIssued()));
		aWriter.writeElement("expiryDateMs", attrs, Long.toString(aLicense.getExpiration()));
		aWriter.writeElement("editionString", attrs, aLicense.getEditionString());
		aWriter.writeElement("licenseKey", attrs, aLicense.getKeyVersion().getValue());
		
		aWriter.startElement("licenseFeatures");
		
		for(LicenseFeature feature : aLicense.getFeatures()) {
			
			aWriter.writeNamedElement("feature", attrs, feature.getDescription(), feature.name());
			
		}

		aWriter.endElement("licenseFeatures");
		
		aWriter.endElement("license");
		
	}
	
	
	
}
