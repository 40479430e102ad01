/*
 * Builds a read-only view of an album, with a header of labels above a tree of snapshots. The
 * constructor reads the version info and the compound profile into the header. It then adds one
 * expanded tree item per snapshot, each with one child item per cluster, whose text comes from
 * describe. Every string is read from the builder once in the constructor, so later changes to the
 * builder do not show in the pane.
 */
package bratenia.ccma.refeditor;

import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.model.compound.album.AlbumBuilder;
import bratenia.ccma.model.compound.album.ClusterJLevel;
import bratenia.ccma.model.compound.album.SnapshotCluster;
import bratenia.ccma.model.compound.album.Snapshot;
import bratenia.ccma.model.compound.album.SpectrumCluster;
import bratenia.ccma.model.compound.album.rules.AlbumVersionInfo;
import bratenia.ccma.model.compound.album.rules.CompoundProfile;

import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * Shows a reference compound's album: its version and the profile of its compound above its pH snapshots, each
 * with its clusters at that pH.
 */
public final class AlbumPane extends BorderPane
{
    /**
     * The root item is an empty placeholder that the constructor hides, so each snapshot appears
     * as a top-level row.
     */
    private final TreeView<String> snapshotTree = new TreeView<>(new TreeItem<>());

    /** @param album what the album holds. */
    public AlbumPane(AlbumBuilder album)
    {
        VBox header = new VBox(Sizes.em(0.25));
        AlbumVersionInfo version = album.getVersionInfo();
        // With no version info, the header simply has no version label.
        if (version != null)
        {
            header.getChildren().add(new Label(Messages.printf(Messages.albumVersionText$,
                version.getAlbumFormatVersion(), version.getSoftwareBuild())));
        }
        CompoundProfile profile = album.getProfile();
        if (profile == null)
        {
            header.getChildren().add(new Label(Messages.albumNoProfileText$));
        }
        else
        {
            header.getChildren().add(new Label(Messages.printf(Messages.albumProfileText$, profile.getName(),
                profile.getCCID(), profile.getMolecularWeight(), profile.getSpecFrequency())));
            // Only a non-empty comment gets a label of its own, so an empty comment leaves no
            // blank row in the header.
            if (!profile.getComment().isEmpty())
            {
                header.getChildren().add(new Label(profile.getComment()));
            }
        }
        header.setPadding(new Insets(Sizes.em(0.5)));

        snapshotTree.setShowRoot(false);
        for (Snapshot snapshot : album.getSnapshots())
        {
            TreeItem<String> item = new TreeItem<>(Messages.printf(Messages.albumSnapshotText$,
                snapshot.getPHString(), snapshot.getConcentration(), snapshot.getClusters().size()));
            for (SpectrumCluster cluster : snapshot.getClusters())
            {
                // The cast requires every cluster of a snapshot to be a SnapshotCluster, and it
                // throws ClassCastException for any other kind.
                item.getChildren().add(new TreeItem<>(describe((SnapshotCluster) cluster)));
            }
            // Expanding each snapshot shows its clusters without a click.
            item.setExpanded(true);
            snapshotTree.getRoot().getChildren().add(item);
        }

        setTop(header);
        setCenter(snapshotTree);
    }

    /** @return the tree of the snapshots, each holding its clusters. */
    public TreeView<String> getSnapshotTree()
    {
        return snapshotTree;
    }

    private static String describe(SnapshotCluster cluster)
    {
        // The J couplings are joined in level order, so levels of 7.2 and 1.5 Hz give "7.2, 1.5".
        // With no levels the string is empty and is printed as "-".
        String couplings = cluster.getJLevels().stream()
            .map(level -> Double.toString(level.getJCouplingHz())).collect(Collectors.joining(", "));
        return Messages.printf(Messages.albumClusterText$, cluster.getClusterID(), cluster.getCenterPPM(),
            cluster.getHeightSi(), cluster.getWidthSw(), couplings.isEmpty() ? "-" : couplings,
            cluster.getPeaks().size());
    }
}
