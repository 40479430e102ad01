package bratenia.ccma.binning.builder;

import bratenia.ccma.binning.BinningConfig;
import bratenia.ccma.binningconfig.BinningConfigXml;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.persist.ParsingAgent;

import com.google.common.base.Preconditions;

/**
 * Serializer for binning configuration
 */
public class BinningConfigCodec extends ParsingAgent {

    /**
     * Generate a {@link BinningConfig} from an external object.
     * 
     * @param obj the source object
     * @return a binning config, or <tt>null</tt> if it could not be parsed
     */
    public BinningConfig readBinning(Object obj) {
        Preconditions.checkNotNull(obj);

        FxThreads.assertThread(false);

        BinningConfigXml xml = new BinningConfigXml();

        // Parse the binning config XML
        BinningConfigBuilder builder = new BinningConfigBuilder();

        BinningConfig result = null;
        if (parse(obj, builder, xml)) {
            result = builder.build();
        }

        return result;

    }

    /**
     * Save a {@link BinningConfig} to the given writer.
     * 
     * @param writer the target writer
     * @param config the config to save
     */
    public void writeBinning(
            ObjectWriter writer,
            BinningConfig config) {
        Preconditions.checkNotNull(writer);
        Preconditions.checkNotNull(config);
        BinningConfigXml.write(writer, config);
    }

    @Override
    public void write(ObjectWriter writer, Object object) {
        writeBinning(writer, (BinningConfig) object);
    }

    @Override
    public Object convert(Object obj) {
        return readBinning(obj);
    }

}
