// Stand-in for the outside samusik.objecttable.ObjectTableModel, which no registry serves: a table of
// objects with one column per public no-argument getter, sorted by name; a column whose type has a
// matching setter is editable.
package samusik.objecttable;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

public class ObjectTableModel<T> extends AbstractTableModel {

    private final T[] objects;
    private final Method[] getters;

    public ObjectTableModel(T[] objects) {
        this.objects = objects;
        getters = Arrays.stream(objects.getClass().getComponentType().getMethods())
                .filter(m -> m.getName().startsWith("get") && m.getParameterCount() == 0
                        && m.getDeclaringClass() != Object.class)
                .sorted(Comparator.comparing(Method::getName))
                .toArray(Method[]::new);
    }

    @Override
    public int getRowCount() {
        return objects.length;
    }

    @Override
    public int getColumnCount() {
        return getters.length;
    }

    @Override
    public String getColumnName(int column) {
        return getters[column].getName().substring(3);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return MethodType.methodType(getters[column].getReturnType()).wrap().returnType();
    }

    @Override
    public Object getValueAt(int row, int column) {
        return invoke(getters[column], objects[row]);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return setter(column) != null;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        invoke(setter(column), objects[row], value);
        fireTableCellUpdated(row, column);
    }

    private Method setter(int column) {
        try {
            return objects.getClass().getComponentType().getMethod("set" + getColumnName(column),
                    getters[column].getReturnType());
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
