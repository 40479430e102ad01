/*
 * A Persister with LicenseSerializer as its agent and its XOR option turned on.
 */
package bratenia.ccma.license;

import bratenia.ccma.license.model.LicenseSerializer;
import bratenia.utils.persist.Persister;

public final class LicenseFactory extends Persister
{
    public LicenseFactory()
    {
        super(LicenseSerializer.class);
        setXorEnabled(true);
    }
}
