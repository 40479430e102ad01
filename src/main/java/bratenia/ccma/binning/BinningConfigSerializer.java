/*
 * Ties the persistence base class to BinningConfigCodec by passing that class to the superclass
 * constructor.
 */
package bratenia.ccma.binning;

import bratenia.ccma.binning.builder.BinningConfigCodec;
import bratenia.utils.persist.Persister;

/**
 * Serializer for the {@link BinningConfig} objects.
 */
public final class BinningConfigSerializer extends Persister {

    public BinningConfigSerializer() {
        super(BinningConfigCodec.class);
    }

}
