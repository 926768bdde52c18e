/*
 * JUnit tests of ClusterTable over three clusters with sizes 120, 10 and 2, each with a five-value
 * zero vector and its ID as the side vector. They cover the column values and sort order, the
 * barcode column width, colour editing through the chooser dialog, the line printed by
 * Main.showClusters and copying with Ctrl+C. Each test gets a fresh table from make, and the
 * helpers find columns by header name, so they hold whatever order the columns have.
 */
package org.obnevio.viewer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import clustering.Cluster;
import clustering.Datapoint;

import java.awt.Color;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import vortex.gui.BarCodeTableCellRenderer;

class ClusterTableTest {

    Cluster[] clusters;
    ClusterTable ct;

    static Cluster cluster(int id, int size, int values) {
        // The barcodes differ only in their last value, e.g. cluster 3 gives [0,0,0,0,0,3], and
        // every cluster starts blue.
        return new Cluster(id, size, new Datapoint(new double[values], new double[] { id }), Color.BLUE);
    }

    @BeforeEach
    void make() {
        clusters = new Cluster[] { cluster(1, 120, 5), cluster(2, 10, 5), cluster(3, 2, 5) };
        ct = new ClusterTable(clusters);
    }

    int column(String name) {
        return ct.table.getColumnModel().getColumnIndex(name);
    }

    List<Object> viewColumn(String name) {
        // Values are read through the JTable, so they come in view order and a sort shows up.
        return IntStream.range(0, clusters.length).mapToObj(r -> ct.table.getValueAt(r, column(name))).toList();
    }

    void sortBy(String name) {
        // A single ascending key replaces any earlier sort.
        ct.table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(column(name), SortOrder.ASCENDING)));
    }

    @Test
    void listAndSortClustersNumbersByValueTheRestByText() {
        assertEquals(List.of(1, 2, 3), viewColumn("ID"));
        sortBy("Size");
        // Sizes compare as numbers: as text the order would be 10, 120, 2.
        assertEquals(List.of(2, 10, 120), viewColumn("Size"));
        sortBy("Barcode");
        // As text, the barcodes order by their last value, "...1.0]" before "...2.0]" before
        // "...3.0]", so the IDs come out 1, 2, 3.
        assertEquals(List.of(1, 2, 3), viewColumn("ID"));
        clusters[0].setColor(Color.RED);
        // As text, "java.awt.Color[r=0,..." sorts before "java.awt.Color[r=255,...", so the red
        // cluster 1 goes after the blue clusters 2 and 3.
        sortBy("Color");
        assertEquals(List.of(2, 3, 1), viewColumn("ID"));
    }

    @Test
    void barcodeColumnIs15PxPerValueAtMost1000() {
        assertInstanceOf(BarCodeTableCellRenderer.class, ct.table.getCellRenderer(0, column("Barcode")));
        // 5 values plus 1 side value at 15 px gives 90; the next table has 80 values, which would
        // give 1200, and expects the 1000 cap.
        assertEquals(90, ct.table.getColumnModel().getColumn(column("Barcode")).getPreferredWidth());
        ct = new ClusterTable(new Cluster[] { cluster(1, 1, 79) });
        assertEquals(1000, ct.table.getColumnModel().getColumn(column("Barcode")).getPreferredWidth());
    }

    /** Edits row 0's colour and presses the chooser's button; returns the cluster's colour then. */
    Color editColor(Color chosen, String button) throws Exception {
        // The chooser dialog opens later than editCellAt, so the loop polls the windows every 50
        // ms until a showing JDialog exists.
        SwingUtilities.invokeAndWait(() -> ct.table.editCellAt(0, column("Color")));
        JDialog dialog = null;
        while (dialog == null) {
            Thread.sleep(50);
            dialog = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                    .findFirst().orElse(null);
        }
        JDialog d = dialog;
        // The colour is set and the named button clicked on the event thread, since both touch
        // Swing components.
        SwingUtilities.invokeAndWait(() -> {
            ((JColorChooser) find(d, JColorChooser.class, null)).setColor(chosen);
            ((AbstractButton) find(d, AbstractButton.class, button)).doClick();
        });
        // This empty task runs only after the events queued by the click, so the cluster's colour
        // is read once editing has ended.
        SwingUtilities.invokeAndWait(() -> { });
        return clusters[0].getColor();
    }

    static Object find(Container c, Class<?> type, String text) {
        for (var child : c.getComponents()) {
            // A text check casts to AbstractButton, so text may be given only when searching for
            // buttons; the search is depth-first and returns the first match.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
                return child;
            Object found = child instanceof Container ? find((Container) child, type, text) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    void changeAClusterColourOrCancel() throws Exception {
        assertEquals(Color.ORANGE, editColor(Color.ORANGE, "OK"));
        // Cancel must keep the orange set by the first edit, not take green.
        assertEquals(Color.ORANGE, editColor(Color.GREEN, "Cancel"));
    }

    @Test
    void theStartPrintsTheSelectedClusters() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // logger.print writes here through System.err, so standard error is captured, with
        // autoflush, and restored in finally.
        System.setErr(new PrintStream(printed, true));
        try {
            SwingUtilities.invokeAndWait(() -> {
                ct = Main.showClusters(clusters);
                sortBy("Size");
                // After sorting by size, view rows 0 and 1 hold clusters 3 and 2, so the expected
                // line lists them in view order; the frame is disposed within the same task.
                ct.table.setRowSelectionInterval(0, 1);
                SwingUtilities.getWindowAncestor(ct).dispose();
            });
        } finally {
            System.setErr(err);
        }
        assertEquals("selected clusters: 3 (size 2) 2 (size 10)", printed.toString().strip());
    }

    @Test
    void ctrlCCopiesTheSelectedRows() throws Exception {
        ct.table.setRowSelectionInterval(1, 2);
        // The action bound to ctrl C is looked up and run directly, so no focus or real key press
        // is needed.
        Object copy = ct.table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("ctrl C"));
        ct.table.getActionMap().get(copy).actionPerformed(new ActionEvent(ct.table, ActionEvent.ACTION_PERFORMED, "copy"));
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        // Rows 1 and 2 give one line each; the second line is cluster 3, whose first three cells
        // are its barcode, colour and ID in the unsorted column order.
        String[] lines = copied.split("\n");
        assertEquals(2, lines.length);
        assertEquals(List.of("[0.0, 0.0, 0.0, 0.0, 0.0, 3.0]", "java.awt.Color[r=0,g=0,b=255]", "3"),
                Arrays.asList(lines[1].split("\t")).subList(0, 3));
    }
}
