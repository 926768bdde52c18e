/*
 * Opens the image named by the first argument with ImageJ and, given a second argument, reads the
 * clusters file before any window is built, so a bad argument or file ends the program with exit
 * code 1 and one line on standard error. The image is then wrapped in a MultiCompositeImage and
 * shown in a MultiCompositeViewerWindow on the Swing event thread. Any clusters get their own
 * table frame, whose selection listener reports the chosen clusters through logger.print.
 */
package org.obnevio.viewer.gui;

import clustering.Cluster;
import clustering.Datapoint;

import ij.IJ;
import ij.ImagePlus;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.obnevio.viewer.image.MultiCompositeImage;

import util.logger;

/**
 * Starts the viewer: Main image-file [clusters-file]. A clusters file holds one cluster per line,
 * "size;v1,v2,...;s1,s2,...": its size, its mode's vector and its mode's side vector.
 */
public class Main {

    public static void main(String[] args) {
        if (args.length < 1 || args.length > 2)
            fail("usage: Main <image file> [<clusters file>]");
        ImagePlus imp = IJ.openImage(args[0]);
        if (imp == null)
            fail("cannot open image " + args[0]);
        Cluster[] clusters = null;
        if (args.length == 2) {
            try {
                clusters = readClusters(Path.of(args[1]));
            } catch (IOException | RuntimeException e) {
                // A bad number gives a NumberFormatException, a RuntimeException, so it is
                // reported through the same single line, e.g. "For input string: "x"" for the
                // value x.
                fail("cannot read clusters file " + args[1] + ": " + e.getMessage());
            }
        }
        // The lambda needs an effectively final variable, and clusters is assigned inside the try.
        Cluster[] shown = clusters;
        // Swing components are built on the event thread.
        SwingUtilities.invokeLater(() -> {
            new MultiCompositeViewerWindow(new MultiCompositeImage(imp));
            if (shown != null)
                showClusters(shown);
        });
    }

    /**
     * System.exit ends the JVM, so main treats a call here as the end of that path: it never
     * reaches a null image or an unread clusters file.
     */
    private static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }

    /**
     * IDs are 1, 2, ... in line order; each cluster gets its own hue.
     */
    static Cluster[] readClusters(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file);
        if (lines.isEmpty())
            throw new IOException("no clusters");
        // Files.readAllLines drops the final line break, so "a\nb\n" gives two clusters, not
        // three.
        Cluster[] clusters = new Cluster[lines.size()];
        for (int i = 0; i < clusters.length; i++) {
            // The -1 limit keeps trailing empty fields, so "7; 3 ;" splits into three fields with
            // an empty side vector; without it the line would have two fields and be rejected.
            String[] fields = lines.get(i).split(";", -1);
            if (fields.length != 3)
                throw new IOException("line " + (i + 1) + " has not 3 fields");
            // The hue is the line index over the count, so with 4 clusters the hues are 0, 0.25,
            // 0.5 and 0.75 and no two clusters share one; the size is trimmed, and a non-number
            // throws NumberFormatException.
            clusters[i] = new Cluster(i + 1, Integer.parseInt(fields[0].trim()),
                    new Datapoint(parseVector(fields[1]), parseVector(fields[2])),
                    Color.getHSBColor((float) i / clusters.length, 0.8f, 0.9f));
        }
        return clusters;
    }

    private static double[] parseVector(String field) {
        // A blank field gives an empty vector, and each value is trimmed, so " 3 " gives [3.0]; an
        // empty entry such as "1,,2" makes Double.parseDouble throw.
        return field.isBlank() ? new double[0]
                : Arrays.stream(field.split(",")).mapToDouble(v -> Double.parseDouble(v.trim())).toArray();
    }

    /**
     * Shows the clusters in a frame titled "Clusters" and prints each selection.
     */
    static ClusterTable showClusters(Cluster[] clusters) {
        ClusterTable ct = new ClusterTable(clusters);
        ct.addClusterSelectionListener(e -> {
            // Adjusting events are skipped, so a drag across rows prints one line, at its end.
            if (e.getValueIsAdjusting())
                return;
            StringBuilder selected = new StringBuilder("selected clusters:");
            for (int row : ct.table.getSelectedRows()) {
                // The view may be sorted, so the row is mapped to the model before indexing; this
                // indexing relies on model row i being clusters[i].
                Cluster c = clusters[ct.table.convertRowIndexToModel(row)];
                selected.append(" ").append(c.getID()).append(" (size ").append(c.getSize()).append(")");
            }
            logger.print(selected.toString());
        });
        JFrame frame = new JFrame("Clusters");
        frame.add(ct);
        frame.pack();
        frame.setVisible(true);
        // The table is returned so that the caller can reach its JTable.
        return ct;
    }
}
