package bratenia.ccma.spinsim;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.spectrum.PeakList;

//----------------------------------------------------------------------
//A general-purpose spin simulation algorithm.  Diagonalizes the Hamiltonian at each quantum level.
final class JdrSpinSimulation {
    private static final int[] bitMasks = new int[] {
            0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000,
            0x4000, 0x8000 };
    private static final int[] clearMasks = new int[] {
            0xFFFE, 0xFFFD, 0xFFFB, 0xFFF7, 0xFFEF, 0xFFDF, 0xFFBF,
            0xFF7F, 0xFEFF, 0xFDFF, 0xFBFF, 0xF7FF, 0xEFFF, 0xDFFF,
            0xBFFF, 0x7FFF };


    //----------------------------------------------------------------------
    // Simulates the given spin system
    static final SpinSpectrum simulate(SpinSystem aSystem, PeakList aFreqDomain) {
        // do parameter checking
        if (aSystem == null || aFreqDomain == null) {
            throw new IllegalArgumentException();
        }
        if (aSystem.hasPeaks()) {
            throw new IllegalArgumentException("can't jdr simulate with j-splits");
        }
        final int spinCount = aSystem.getSpinCount();
        if (spinCount > 16) {
            throw new IllegalArgumentException("too many protons to do spin simulation. max is: 16");
        }

        // create output and stats structures
        SpinSpectrum ret = new SpinSpectrum(aSystem, aFreqDomain);
        final int stateCount = (int) Math.pow(2.0, spinCount);
        final int[] stateBases = new int[stateCount];
        final int[] statePositions = new int[stateCount]; // inverse lookup of stateBases
        final int[] statesPerQLevel = new int[spinCount + 1]; // number of states at each quantum level
        final int[] bistateStarts = new int[spinCount + 1]; // first state index of each quantum level

        // get data about the stats and bistate lengths
        buildIndexTables(aSystem, stateBases, statePositions, statesPerQLevel, bistateStarts);

        // do them simulation!
        // create storage for the matrices
        double[][] lastVMat = null;
        double[] lastEigMat = null;
        {
            double[] nextEigValMatrix = null;
            double[][] nextEigVecMatrix = null;
            for (int i = 0; i <= spinCount; i += 1) {
                // get the hamiltonian matrix for the current time step
                final double[][] hamiltonian = hamiltonianBlock(aSystem, aFreqDomain, i,
                        stateBases, statesPerQLevel, bistateStarts);
                final EigenvalueDecomposition eigDecomp = new EigenvalueDecomposition(new Matrix(
                        hamiltonian));

                // copy the last set of structures, then copy in the current eigenvalues and
                // vectors
                lastEigMat = nextEigValMatrix;
                lastVMat = nextEigVecMatrix;
                nextEigValMatrix = eigDecomp.getRealEigenvalues();
                nextEigVecMatrix = eigDecomp.getV().getArray();

                // skip the first iteration
                if (i == 0) {
                    continue;
                }

                // add the transitions to the final spectrum object
                accumulateTransitions(ret, aFreqDomain, i, nextEigVecMatrix, lastVMat,
                        nextEigValMatrix, lastEigMat, stateBases, statePositions, bistateStarts);
            }
        }

        // ok, we're done here, mark the fluffy thing as complete, then go
        ret.finish();
        return ret;
    }


    //----------------------------------------------------------------------
    // Prepares the given method input structure for spectral simulation.  This method sets up the
    // index tables and output arrays that will be used for the rest of the simulation.
    private static final void buildIndexTables(SpinSystem aSystem, int[] stateBases,
            int[] statePositions, int[] statesPerQLevel, int[] bistateStarts) {
        // do parameter checking
        final int spinCount = aSystem.getSpinCount();
        if ((spinCount < 0) || (spinCount > 16)) {
            throw new IllegalArgumentException("bad spin count");
        }
        if ((((stateBases.length != Math.pow(2.0, spinCount))))
                || ((statePositions.length != Math.pow(2.0, spinCount)))
                || ((statesPerQLevel.length != (spinCount + 1)))
                || ((bistateStarts.length != (spinCount + 1)))) {
            throw new IllegalArgumentException("bad output array lengths!");
        }

        // ok, inputs look ok, so now, get down to business!
        // build arrays of acceptable states for each quantum level
        { // filter block
            statesPerQLevel[0] = 1;
            // binomial coefficients: the number of states at each quantum level
            for (int i = 1, n = spinCount, c = 1; i <= spinCount; i += 1, n -= 1, c += 1) {
                statesPerQLevel[i] = statesPerQLevel[i - 1] * n / c;
            }
            // build the indexing item
            bistateStarts[0] = 0;
            for (int i = 0; i < spinCount; i += 1) {
                bistateStarts[i + 1] = bistateStarts[i] + statesPerQLevel[i];
            }
            for (int i = 0, l = 1 << spinCount; i < l; i += 1) {
                final int quantLevel = JdrSpinSimulation.bitCount(i, spinCount);
                statePositions[i] = bistateStarts[quantLevel];
                stateBases[bistateStarts[quantLevel]] = i;
                bistateStarts[quantLevel] += 1;
            }
            // fix up the states starting positions
            bistateStarts[0] = 0;
            for (int i = 0; i < spinCount; i += 1) {
                bistateStarts[i + 1] = bistateStarts[i] + statesPerQLevel[i];
            }
        } // end filter block
    }


    //----------------------------------------------------------------------
    // Builds a Hamiltonian matrix for the given input structure at the given quantum level in the
    // given frequency domain.
    private static final double[][] hamiltonianBlock(SpinSystem aSystem, PeakList aFreqDomain,
            int order, int[] stateBases, int[] statesPerQLevel, int[] bistateStarts) {
        // "constants"
        final int spinCount = aSystem.getSpinCount();
        double k = aFreqDomain.getMagnetFreq();

        // get the matrix size
        final int matrixSize = statesPerQLevel[order];
        final int firstState = bistateStarts[order];
        final double[][] mat = new double[matrixSize][matrixSize];

        // first, go through the "square" array, setting the coupling constants and frequencies
        for (int i = 0; i < matrixSize; i += 1) {
            // get the class structures and state information for the current indices
            final int rowData = stateBases[i + firstState];

            // build the data for this row
            // first, the frequencies: set bits subtract the spin's frequency, clear bits add it
            double force = 0.0;
            for (int j = 0; j < spinCount; j += 1) {
                if ((rowData & JdrSpinSimulation.bitMasks[j]) != 0) {
                    force -= aSystem.getPosition(j) * k;
                } else {
                    force += aSystem.getPosition(j) * k;
                }
            }
            force *= 1.0 / 2.0;

            // second, the coupling constants
            for (int j = 0; j < spinCount; j += 1) {
                for (int k1 = j + 1; k1 < spinCount; k1 += 1) {
                    final int s1 = rowData & JdrSpinSimulation.bitMasks[j];
                    final int s2 = rowData & JdrSpinSimulation.bitMasks[k1];
                    if ((s1 == 0) && (s2 != 0) || (s1 != 0) && (s2 == 0)) {
                        force -= (1.0 / 4.0) * aSystem.getCoupling(j, k1);
                    } else {
                        force += (1.0 / 4.0) * aSystem.getCoupling(j, k1);
                    }
                }
            }

            // and we're done!  "plug it in!  plug it in!"
            mat[i][i] = force;
        }

        // next, add in the couplings that aren't on the diagonal line
        for (int i = 0; i < matrixSize; i += 1) {
            // get the data for the current row we're looking at
            final int cRow = stateBases[i + firstState];

            // loop, looking for other states that differ from the current state in exactly two bits
            for (int j = i + 1; j < matrixSize; j += 1) {
                // get the next row being inspected
                final int oRow = stateBases[j + firstState];

                // check bit difference; if the bits are different by 2, then we can do something about
                // them, else, the coupling stays zero
                final int xored = cRow ^ oRow;
                if (JdrSpinSimulation.bitCount(xored, matrixSize) == 2) {

                    // align the bitfield to the start and find the bits that're different
                    int c = xored;
                    int bptr = 0;
                    int fraction = 0;
                    int bit;
                    for (bit = 0; bit < matrixSize; bit += 1) {
                        if ((c & 1) != 0) {
                            bptr = bit++;
                            c >>= 1;
                            break;
                        } else {
                            c >>= 1;
                        }
                    }
                    for (; bit < matrixSize; bit += 1) {
                        if ((c & 1) != 0) {
                            fraction = bit;
                            break;
                        } else {
                            c >>= 1;
                        }
                    }

                    // set the coupling constant we found
                    mat[i][j] = (1.0 / 2.0) * aSystem.getCoupling(bptr, fraction);
                }
            }

            // now, "reflect" the values across the diagonal line, filling in the last spots
            for (int j = i + 1; j < matrixSize; j += 1) {
                mat[j][i] = mat[i][j];
            }
        }

        // and thus, the matrix has been generated.  return it to the caller
        return mat;
    }


    //----------------------------------------------------------------------
    // Tallies up the transitions from the given vectors and adds them to the given spectrum
    // structure.
    private static final void accumulateTransitions(SpinSpectrum spectrum, PeakList aFreqDomain,
            int order, double[][] nextEigVecMatrix, double[][] lastVMat, double[] nextEigValMatrix,
            double[] lastEigMat, int[] stateBases, int[] statePositions, int[] bistateStarts) {
        // do parameter checking
        if ((order < 1) || order >= (bistateStarts.length)) {
            throw new IllegalArgumentException("requested bad quantum level");
        }
        final int spinCount = bistateStarts.length - 1;

        // calculate the derivative matrix between the two ranks
        final int firstState0 = bistateStarts[order];
        final int firstState1 = bistateStarts[order - 1];
        for (int m = 0; m < lastVMat.length; m += 1) {
            for (int n = 0; n < nextEigVecMatrix.length; n += 1) {
                double result = 0.0;
                double[] weights = new double[spinCount];
                for (int i = 0; i < nextEigVecMatrix.length; i += 1) {
                    final int y0i = stateBases[i + firstState0];
                    final double colVecVal = nextEigVecMatrix[i][n];

                    // see if we've found a match
                    for (int j = 0; j < spinCount; j += 1) {
                        final int expState = y0i & JdrSpinSimulation.clearMasks[j];
                        if (expState != y0i) {
                            result += lastVMat[statePositions[expState] - firstState1][m] * colVecVal;
                            weights[j] += lastVMat[statePositions[expState] - firstState1][m]
                                    * colVecVal;
                        }
                    }
                }
                result *= result;

                // sanity
                if (result < 0.00005) {
                    continue;
                }

                // get the frequency offset
                final double frequency = aFreqDomain.convert(FrequencyUnit.HZ, FrequencyUnit.PTS,
                        lastEigMat[m] - nextEigValMatrix[n]);
                int key = 0;
                double max = Double.NEGATIVE_INFINITY;
                for (int i = 0; i < weights.length; i += 1) {
                    final double abs = Math.abs(weights[i]);
                    if (abs > max) {
                        max = abs;
                        key = i;
                    }
                }
                spectrum.addTransition(key, result, frequency);
            }
        }
    }


    //----------------------------------------------------------------------
    // Counts the set bits among the lowest size bits of x
    private static final int bitCount(int x, int size) {
        int retval = 0;
        for (int i = 0; i < size; i += 1) {
            if ((x & 1) != 0) {
                retval += 1;
            }
            x >>= 1;
        }
        return retval;
    }


}// end jdr1 class
