package bratenia.ccma.spin;

/**
 * A spin simulation: the model of one Spin Simulator document.
 */
public class Simulation
{
}
