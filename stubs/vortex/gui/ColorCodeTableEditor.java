// Stand-in for the outside vortex.gui.ColorCodeTableEditor, which no registry serves: one shared editor
// that edits a Color cell through a colour chooser; cancelling keeps the old colour.
package vortex.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class ColorCodeTableEditor extends AbstractCellEditor implements TableCellEditor {

    private static final ColorCodeTableEditor INSTANCE = new ColorCodeTableEditor();

    private final JLabel swatch = new JLabel();
    private Color color;

    public static ColorCodeTableEditor getInstance() {
        return INSTANCE;
    }

    private ColorCodeTableEditor() {
        swatch.setOpaque(true);
    }

    @Override
    public Object getCellEditorValue() {
        return color;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        color = (Color) value;
        swatch.setBackground(color);
        SwingUtilities.invokeLater(() -> {
            Color chosen = JColorChooser.showDialog(table, "Cluster color", color);
            if (chosen == null) {
                cancelCellEditing();
            } else {
                color = chosen;
                stopCellEditing();
            }
        });
        return swatch;
    }
}
