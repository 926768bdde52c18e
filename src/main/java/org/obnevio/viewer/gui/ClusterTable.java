/*
 * Shows an array of Cluster objects in a sortable table inside a scroll pane. The constructor
 * builds the empty table and, for a non-null array, hands it to setClusterSet, which can be called
 * again to swap in a new model, sorter, column widths, renderers and colour editor. Selection
 * listeners go on the table's selection model, which setModel keeps, so they stay attached across
 * reloads.
 */
package org.obnevio.viewer.gui;

import clustering.BarCode;
import clustering.Cluster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Comparator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

import samusik.objecttable.ObjectTableModel;
import samusik.objecttable.TableTransferHandler;

import vortex.gui.BarCodeTableCellRenderer;
import vortex.gui.ColorCodeTableEditor;
import vortex.gui.ColorTableCellRenderer;

public class ClusterTable extends JPanel {
	JTable table = new JTable();
	private ObjectTableModel<Cluster> tm = null;

	public ClusterTable(Cluster[] cl) {

		setLayout(new BorderLayout());
		add(new JScrollPane(table));

		if (cl != null) {
			setClusterSet(cl);
		}

	}

	/**
	 * Numbers compare by value and anything else by its toString text, so 9 sorts before 10 rather
	 * than after it. Taking the sign before casting keeps small gaps: 2.5 against 2.0 gives 1,
	 * where casting the raw 0.5 would give 0.
	 */
	private class CustomTableRowComparator implements Comparator<Object> {

		@Override
		public int compare(Object a, Object b) {
			return Number.class.isAssignableFrom(a.getClass()) && Number.class.isAssignableFrom(b.getClass())
					? (int) Math.signum(((Number) a).doubleValue() - ((Number) b).doubleValue())
					: a.toString().compareTo(b.toString());
		}

	}

	public void setClusterSet(Cluster[] cl) {
		tm = new ObjectTableModel<Cluster>(cl) {

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// Subclasses of BarCode, Color and Boolean report the base class so the renderers
				// registered by class below apply to them.
				Class cl = super.getColumnClass(columnIndex);
				if (BarCode.class.isAssignableFrom(cl))
					cl = BarCode.class;
				if (Color.class.isAssignableFrom(cl))
					cl = Color.class;
				if (Boolean.class.isAssignableFrom(cl))
					cl = Boolean.class;
				return cl;
			}

		};

		table.setModel(tm);
		tm.addTableModelListener(table);

		// enable sorting
		TableRowSorter<ObjectTableModel<Cluster>> trs = new TableRowSorter<>(tm);
		table.setRowSorter(trs);
		for (int i = 0; i < tm.getColumnCount(); i++) {
			trs.setComparator(i, new CustomTableRowComparator());
			trs.setSortable(i, true);
		}

		// Needs a non-empty array and columns named Barcode and Color. Width is 15 pixels per
		// entry of the first cluster's mode vector plus side vector, capped at 1000: 40 plus 10
		// entries gives 750.
		table.getColumnModel().getColumn(table.getColumnModel().getColumnIndex("Barcode"))
				.setPreferredWidth(Math.min(1000, (cl[0].getMode().getVector().length + cl[0].getMode().getSideVector().length) * 15));

		table.getColumnModel().getColumn(table.getColumnModel().getColumnIndex("Color")).setPreferredWidth(50);

		// renderers / editors
		table.setDefaultRenderer(BarCode.class, new BarCodeTableCellRenderer());

		table.setDefaultRenderer(Color.class, new ColorTableCellRenderer());
		ColorCodeTableEditor ed = ColorCodeTableEditor.getInstance();
		table.getColumnModel().getColumn(table.getColumnModel().getColumnIndex("Color")).setCellEditor(ed);

		// With auto-resize off the preferred widths above hold, and a wide table scrolls sideways
		// in the scroll pane.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setColumnSelectionAllowed(false);

		table.setShowVerticalLines(false);
		table.setShowHorizontalLines(true);
		table.setGridColor(Color.LIGHT_GRAY);

		table.setTransferHandler(new TableTransferHandler());


	}

	public void addClusterSelectionListener(ListSelectionListener lst) {
		table.getSelectionModel().addListSelectionListener(lst);
	}

}
