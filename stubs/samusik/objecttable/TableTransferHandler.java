// Stand-in for the outside samusik.objecttable.TableTransferHandler, which no registry serves: copies a
// table's selected rows as tab-separated text, one line per row.
package samusik.objecttable;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class TableTransferHandler extends TransferHandler {

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        JTable table = (JTable) c;
        StringBuilder text = new StringBuilder();
        for (int row : table.getSelectedRows()) {
            for (int column = 0; column < table.getColumnCount(); column++)
                text.append(column == 0 ? "" : "\t").append(table.getValueAt(row, column));
            text.append('\n');
        }
        return new StringSelection(text.toString());
    }
}
