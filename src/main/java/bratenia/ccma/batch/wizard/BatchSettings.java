/*
 * Holds the choices a batch edit wizard collects: chosen files, one edit operation with its
 * options, a compound source with selected compounds, optional transforms and an ignore-fit flag.
 * Each package-private setter first copies its input. Then, inside FxThreads.runAndWaitSafely, it
 * compares the copy with the stored value, and only on a change stores it and fires the matching
 * PropertyKey so listeners can resync. Public getters return copies of the array and the mutable
 * sets. describe() builds a multi-line summary whose optional lines depend on the chosen
 * operation.
 */
package bratenia.ccma.batch.wizard;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.cache.set.ListCompoundSet;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.wizard.ui.WizardOutcome;
import bratenia.utils.ObjectUtils;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javafx.scene.paint.Color;

/**
 * A wizard outcome class that manages a set of well-defined settings to be applied to multiple samples.
 *
 */
@SuppressWarnings({"rawtypes","unused"})
public final class BatchSettings extends WizardOutcome {
  
  // Marker source recognised by identity in isAllProfiled and describe, where it suppresses the
  // compound count; its contains answers false for every key.
  public static final CompoundSet ALL_PROFILED = new CompoundSet(UUID.fromString("f8562d5e-d61f-4e1f-accb-4ff8f9a79ec6"), "**ALL-PROFILED***", false) {
    @Override
    public boolean contains(CompoundKey key) {
      return false;
    }
  };

  // Default compound source. Its UUID is also given to every set made by mpSetOf, so
  // isEmptySource, which compares UUIDs, reports true for those sets as well.
  static final ListCompoundSet EMPTY_SET = new ListCompoundSet(UUID.fromString("ac8fa7d3-81d0-44f3-aebc-b57e90f93910"), "**EMPTY-MP-SET**", new HashSet<>());

  /** Keys by which the outcome presents property changes. */
  public enum PropertyKey {
    /**
     * Each setter fires exactly one key for the field it changes, e.g. setIgnoreFit fires
     * AUTO_FIT_IGNORE_FIT and setCompoundSource fires COMPOUND_SRC.
     */
    CHOSEN_FILES,
    CNX_FILES,
    EDIT_OPERATION,
    CUSTOM_COLOR,
    SCALE_AMOUNT,
    CLEAR_OPERATIONS,
    COMPOUND_SRC,
    COMPOUNDS,
    IDEAL_TRANSFORMS_MP,
    AUTO_FIT_IGNORE_FIT,
  }

  /** Edits we can apply. */
  public enum EditOperation { AUTO_FIT, STAR, PIN, COLOR, SCALE_CONC, CLEAR }

  /** Operations to clear. */
  public enum ClearOption { FIT, STAR, PIN, COLOR }

  /**
   * Stand-in reference compound set for a reference that does not exist in the model.
   */
  static final class MissingRefSet extends CompoundSet {
    /**
     * Every instance shares one UUID, so only this index and the name tell two missing references
     * apart.
     */
    final Integer refIndex;
    MissingRefSet(Integer refIndex) {
      // The index is embedded in the name, e.g. 3 gives "**-MISSING-3-REF-SET**" and null gives
      // "**-MISSING-null-REF-SET**".
      super(UUID.fromString("3e3dd1d5-d995-4258-b23e-31ba74a3e139"), "**-MISSING-" + refIndex +
          "-REF-SET**", false);
      this.refIndex = refIndex;
    }
    @Override
    public boolean contains(CompoundKey key) {
      return false;  // Contains no compounds
    }
  };

  //
  // V a l u e s   t h e   w i z a r d   s e t s
  //
  private Path[] chosenFiles = new Path[0];
  // Starts as an unmodifiable empty set and is only replaced by an ImmutableSet, which is why the
  // getter can return it without copying.
  private Set cnxFiles = Collections.emptySet();
  private EditOperation operation = EditOperation.AUTO_FIT;
  private Color color = Color.BLUE;
  private double scaleAmount = 1.1;
  private EnumSet<ClearOption> clearOperations = EnumSet.noneOf(ClearOption.class);
  private CompoundSet compoundSource = EMPTY_SET;
  private Set<CompoundKey> compounds = Collections.emptySet();

  // Null means no transforms were chosen; describe mentions transforms only when this is set and
  // the operation is AUTO_FIT.
  private MetaProfile idealTransforms = null;

  private boolean ignoreFit = false;


  BatchSettings() {
  }

  @Override
  public String describe() {
    // Example: CLEAR with FIT and STAR yields "   Data to Clear:       [FIT, STAR]" plus a
    // newline, using the EnumSet's toString.
    String editOpt = getOperation() == EditOperation.CLEAR ? "   Data to Clear:       " + getClearOperations() + "\n" : "";

    String colorOpt = getOperation() == EditOperation.COLOR ? "   Color Chosen:        " + getColor() + "\n" : "";

    String scaleFactor = getOperation() == EditOperation.SCALE_CONC ? "   Scale Amount:        " + getScaleAmount() + "\n" : "";

    // Has no trailing newline, so the optional transforms and ignore-fit parts that follow each
    // begin with one; with ALL_PROFILED the compound count is left out.
    String srcCmpds = "   Src Compound Set:    " + getCompoundSource().getName() + (getCompoundSource() == ALL_PROFILED ? "" : "\n   Compounds:           " + getCompounds().size());

    String prevProfComps = (getOperation() == EditOperation.AUTO_FIT && getIdealTransforms() != null) ? "\n   Transforms:          Chosen from Previously Profiled" : "";

    String fitOpt = getOperation() == EditOperation.AUTO_FIT ?  "\n   Ignore Fit:          " + ignoreFit : "";

    return
        "   CNXFiles:            " + getCnxFiles().size() + "\n" +
        "   Operation:           " + getOperation() + "\n" +
        editOpt +
        colorOpt +
        scaleFactor +
            srcCmpds +
        prevProfComps +
        fitOpt;
  }

  /** Gets the paths to all files explicitly selected by user. */
  public Path[] getChosenFiles() {
    // Cloned so callers cannot change the stored array.
    return chosenFiles.clone();
  }
  
  void setChosenFiles(Path[] paths) {
    // Defensive copy
    final Path[] filesCopy = paths == null ? new Path[0] : paths.clone();
    // Comparison and assignment both happen inside runAndWaitSafely; Arrays.equals compares
    // element by element, so an equal array fires nothing.
    FxThreads.runAndWaitSafely(() -> {
      if (!Arrays.equals(filesCopy, chosenFiles)) {
        chosenFiles = filesCopy;
        firePropertyChanged(PropertyKey.CHOSEN_FILES);
      }
    });
  }

  public Set getCnxFiles() { return cnxFiles; }

  void setCnxFiles(Set files) {
    // Defensive copy
    if (files == null) {
      files = new HashSet<>();
    }
    // Null became an empty set above; Set equality ignores order, so the same files in a different
    // order fire no event.
    final ImmutableSet filesCopy = ImmutableSet.copyOf(files);
    FxThreads.runAndWaitSafely(() -> {
      if (!filesCopy.equals(cnxFiles)) {
        cnxFiles = filesCopy;
        firePropertyChanged(PropertyKey.CNX_FILES);
      }
    });
  }

  /** Gets the edit operation currently specified. */
  public EditOperation getOperation() { return operation; }

  void setOperation(EditOperation operation) {
    Preconditions.checkNotNull(operation);
    FxThreads.runAndWaitSafely(() -> {
      if (this.operation != operation) {
        this.operation = operation;
        firePropertyChanged(PropertyKey.EDIT_OPERATION);
      }
    });
  }

  /** Gets the color for the color operation. */
  public Color getColor() { return color; }

  void setColor(Color color) {
    Preconditions.checkNotNull(color);
    FxThreads.runAndWaitSafely(() -> {
      if (!this.color.equals(color)) {
        this.color = color;
        firePropertyChanged(PropertyKey.CUSTOM_COLOR);
      }
    });
  }

  /** Gets the scale amount indicated for the scale operation. */
  public double getScaleAmount() { return scaleAmount; }

  void setScaleAmount(double scaleAmount) {
    // Zero is allowed; a negative value, or NaN, for which the comparison is false, throws
    // IllegalArgumentException before anything changes.
    Preconditions.checkArgument(scaleAmount >= 0.0);
    FxThreads.runAndWaitSafely(() -> {
      if (this.scaleAmount != scaleAmount) {
        this.scaleAmount = scaleAmount;
        firePropertyChanged(PropertyKey.SCALE_AMOUNT);
      }
    });
  }
  
  /** Gets the data to clear for the clear operation. */
  public EnumSet<ClearOption> getClearOperations() {
    // Defend against mutation of our internal option set.
    return clearOperations.clone();
  }
  
  void setClearOperations(EnumSet<ClearOption> clearOptions) {
    // Final for lambda
    final EnumSet<ClearOption> optionsCopy = clearOptions == null ? EnumSet.noneOf(ClearOption.class) : clearOptions.clone();
    FxThreads.runAndWaitSafely(() -> {
      if (!this.clearOperations.equals(optionsCopy)) {
        this.clearOperations = optionsCopy;
        firePropertyChanged(PropertyKey.CLEAR_OPERATIONS);
      }
    });
  }

  /** Gets the compound set used as a "source population" of compounds. */
  CompoundSet getCompoundSource() {
    return compoundSource; 
  }

   void setCompoundSource(CompoundSet compoundSource) {
    Preconditions.checkNotNull(compoundSource);
    FxThreads.runAndWaitSafely(() -> {
      // ObjectUtils.areEqual decides whether this counts as a change; when it reports equal,
      // nothing is stored and no event fires.
      if (!ObjectUtils.areEqual(this.compoundSource, compoundSource)) {
        this.compoundSource = compoundSource;
        firePropertyChanged(PropertyKey.COMPOUND_SRC);
      }
    });
  }
   
  public boolean isAllProfiled() {
    // Identity, not UUID, so only the ALL_PROFILED instance itself counts.
    return compoundSource == ALL_PROFILED;
  }

  boolean isEmptySource() {
    // Compares UUIDs, so this is true for EMPTY_SET and for any set built by mpSetOf.
    return EMPTY_SET.getUuid().equals(compoundSource.getUuid());
  }

  static CompoundSet mpSetOf(Set metaProfiles) {
    return new ListCompoundSet(BatchSettings.EMPTY_SET.getUuid(), "**MP-SET**", metaProfiles);
  }

  /** Gets the compounds from the compound source to be considered. */
  public Set<CompoundKey> getCompounds() {
    return new HashSet<>(compounds);
  }

  void setCompounds(Collection<CompoundKey> compounds) {
    // Null yields an empty set; duplicates collapse, and the order of the input does not affect
    // the change test.
    final Set<CompoundKey> compoundsCopy = new HashSet<>();
    if (compounds != null) {
      compoundsCopy.addAll(compounds);
    }

    FxThreads.runAndWaitSafely(() -> {
      if (!this.compounds.equals(compoundsCopy)) {
        this.compounds = compoundsCopy;
        firePropertyChanged(PropertyKey.COMPOUNDS);
      }
    });
  }

  public MetaProfile getIdealTransforms() {
    return idealTransforms;
  }

   void setIdealTransforms(MetaProfile mp) {
    // No null check: passing null clears the transforms and fires an event if some were set.
    FxThreads.runAndWaitSafely(() -> {
      if (!ObjectUtils.areEqual(mp, this.idealTransforms)) {
        this.idealTransforms = mp;
        firePropertyChanged(PropertyKey.IDEAL_TRANSFORMS_MP);
      }
    });
  }

  public boolean isIgnoreFit() {
    return this.ignoreFit;
  }

  void setIgnoreFit(boolean ignore) {
    FxThreads.runAndWaitSafely(() -> {
      if (this.ignoreFit != ignore) {
        this.ignoreFit = ignore;
        firePropertyChanged(PropertyKey.AUTO_FIT_IGNORE_FIT);
      }
    });
  }
}
