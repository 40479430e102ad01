/*
 * Persister subclass whose only setup hands MetaCompoundXmlBinding.class to the Persister
 * constructor.
 */
package bratenia.ccma.metacompound;

import bratenia.ccma.metacompound.binding.MetaCompoundXmlBinding;
import bratenia.utils.persist.Persister;

public final class MetaCompoundAdapter extends Persister
{
    public MetaCompoundAdapter()
    {
        super(MetaCompoundXmlBinding.class);
    }
}
