/*
 * Registers Digester rules that build a CompoundProfile from each compoundProfile element in the
 * version 2 album namespace and fill it from the body text of its uniqueID, name, molecularWeight,
 * spectrometerFrequency and comment children.
 */
package bratenia.ccma.album.rules.v2;

import bratenia.ccma.model.compound.album.rules.CompoundProfile;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

/**
 * This is the digester rule set for version 2 of the
 * CompoundProfile file format for Oddjob.
 */
public class CompoundProfileRuleSet extends RuleSetBase {

    @Override
    public void addRuleInstances(Digester digester) {

        digester.addObjectCreate("*/compoundProfile", CompoundProfile.class.getName());
        // Unlike the pHData rules, which hand objects to the root, addSetNext passes the profile
        // to the object directly beneath it on the Digester stack when the element closes.
        digester.addSetNext("*/compoundProfile", "add", Object.class.getName());

        digester.addCallMethod("*/compoundProfile/uniqueID", "setCCID", 0);
        digester.addCallMethod("*/compoundProfile/name", "setName", 0);
        digester.addCallMethod("*/compoundProfile/molecularWeight", "setMolecularWeight", 0);
        digester.addCallMethod("*/compoundProfile/spectrometerFrequency", "setSpecFrequency", 0);
        digester.addCallMethod("*/compoundProfile/comment", "setComment", 0);
    }

    @Override
    public String getNamespaceURI() {
        return "bratenia:oddjob:album:2";
    }
}
