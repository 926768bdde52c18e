// Stand-in for the outside vortex.gui.BarCodeTableCellRenderer, which no registry serves: draws a BarCode
// as a row of cells, one per value, shaded from dark blue (lowest) to red (highest).
package vortex.gui;

import clustering.BarCode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BarCodeTableCellRenderer extends JComponent implements TableCellRenderer {

    private double[] values = new double[0];

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        values = ((BarCode) value).getValues();
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        double min = Arrays.stream(values).min().orElse(0), max = Arrays.stream(values).max().orElse(0);
        for (int i = 0; i < values.length; i++) {
            float t = max > min ? (float) ((values[i] - min) / (max - min)) : 0f;
            g.setColor(Color.getHSBColor(0.67f * (1 - t), 1f, 0.4f + 0.6f * t));
            int x = i * getWidth() / values.length;
            g.fillRect(x, 0, (i + 1) * getWidth() / values.length - x, getHeight());
        }
    }
}
