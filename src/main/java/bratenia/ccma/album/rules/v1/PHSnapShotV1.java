package bratenia.ccma.album.rules.v1;

import bratenia.ccma.model.compound.album.rules.PHSnapShot;

import com.google.common.base.Strings;

/**
 * A pH snapshot as parsed from a format 1 pHData block, which also gives the T2 of the whole snapshot.
 */
public class PHSnapShotV1 extends PHSnapShot {
    private double t2 = 0.0;

    public void setT2(String text) {
        try {
            t2 = Double.parseDouble(Strings.nullToEmpty(text).trim());
        } catch (NumberFormatException e) {
            t2 = Double.NaN;
        }
    }

    /** @return the T2 of every cluster of the snapshot; 0 if the block gives none, NaN if it is no number. */
    public double getT2() {
        return t2;
    }
}
