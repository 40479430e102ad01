/*
 * Persister bound to MetaProfileXmlBinding.class, with setXorEnabled(false) applied right after
 * the superclass constructor runs.
 */
package bratenia.ccma.metaprofile;

import bratenia.ccma.metaprofile.binding.MetaProfileXmlBinding;
import bratenia.utils.persist.Persister;

public final class MetaProfileAdapter extends Persister
{
    public MetaProfileAdapter()
    {
        super(MetaProfileXmlBinding.class);
        
        setXorEnabled(false);
    }
}
