package bratenia.ccma.album.rules.v2;

import bratenia.ccma.model.compound.album.rules.AlbumVersionInfo;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

/**
 * This is the digester rule set for version 2 of the
 * AlbumVersion file portion of the album format for Oddjob.
 */
public class AlbumVersionRuleSet extends RuleSetBase {

    @Override
    public void addRuleInstances(Digester digester) {
        digester.addObjectCreate("*/albumVersionInfo", AlbumVersionInfo.class.getName());
        digester.addSetNext("*/albumVersionInfo", "add", Object.class.getName());
        digester.addCallMethod("*/albumVersionInfo/albumFormatVersion", "setAlbumFormatVersion", 0);
        digester.addCallMethod("*/albumVersionInfo/softwareBuildDate", "setSoftwareBuild", 0);
    }

    @Override
    public String getNamespaceURI() {
        return "bratenia:oddjob:album:2";
    }
}
