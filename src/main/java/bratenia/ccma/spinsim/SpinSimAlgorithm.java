/*
 * Names the available spin simulation algorithms, each constant holding a lowercase label derived
 * from its constructor argument.
 */
package bratenia.ccma.spinsim;

//----------------------------------------------------------------------
//Various spin simulation algorithms
public enum SpinSimAlgorithm {
    // Spinsim jdr1
    JDR1("jdr1"),

    // Spinsim dc1
    DC1("dc1");

    private final String label;


    //----------------------------------------------------------------------
    private SpinSimAlgorithm(String name) {
        assert (name != null) && !"".equals(name.trim());
        // Lowercasing keeps labels uniform, so a name given as "JDR1" would be stored as "jdr1".
        label = name.toLowerCase();
    }
}
