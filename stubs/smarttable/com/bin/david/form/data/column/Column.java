package com.bin.david.form.data.column;

import com.bin.david.form.data.format.IFormat;
import com.bin.david.form.data.format.draw.BitmapDrawFormat;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Stand-in for SmartTable's Column (library not served): a titled column whose cells show the
 * rows' field of fieldName (read by reflection), as the format gives it or drawn by the draw
 * format; or a parent column, whose title spans its children.
 */
public class Column<T> {

    private String columnName;
    private final String fieldName;
    private final List<Column> children;
    private BitmapDrawFormat<T> drawFormat;
    private IFormat<T> format;
    private boolean fixed;
    private boolean autoCount;
    private boolean reverseSort;
    private Field field;

    public Column(String columnName, String fieldName) {
        this(columnName, fieldName, null, null);
    }

    public Column(String columnName, String fieldName, BitmapDrawFormat<T> drawFormat) {
        this(columnName, fieldName, drawFormat, null);
    }

    public Column(String columnName, List<Column> children) {
        this(columnName, null, null, children);
    }

    private Column(String columnName, String fieldName, BitmapDrawFormat<T> drawFormat, List<Column> children) {
        this.columnName = columnName;
        this.fieldName = fieldName;
        this.drawFormat = drawFormat;
        this.children = children;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isParent() {
        return children != null;
    }

    public List<Column> getChildren() {
        return children;
    }

    public BitmapDrawFormat<T> getDrawFormat() {
        return drawFormat;
    }

    public void setDrawFormat(BitmapDrawFormat<T> drawFormat) {
        this.drawFormat = drawFormat;
    }

    public void setFormat(IFormat<T> format) {
        this.format = format;
    }

    public boolean isFixed() {
        return fixed;
    }

    /** A fixed column stays in view at the left while the others scroll. */
    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isAutoCount() {
        return autoCount;
    }

    /** The table's last row then counts this column's filled cells. */
    public void setAutoCount(boolean autoCount) {
        this.autoCount = autoCount;
    }

    public boolean isReverseSort() {
        return reverseSort;
    }

    public void setReverseSort(boolean reverseSort) {
        this.reverseSort = reverseSort;
    }

    /** The row's value of this column. */
    @SuppressWarnings("unchecked")
    public T getData(Object row) {
        if (fieldName == null || row == null) {
            return null;
        }
        try {
            if (field == null || !field.getDeclaringClass().isInstance(row)) {
                field = findField(row.getClass());
            }
            return (T) field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no field " + fieldName + " in " + row.getClass(), e);
        }
    }

    private Field findField(Class<?> type) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field found = c.getDeclaredField(fieldName);
                found.setAccessible(true);
                return found;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    /** The text a cell shows for a value: the format's, else the value's own, empty for none. */
    public String format(T value) {
        if (format != null) {
            return format.format(value);
        }
        return value == null ? "" : value.toString();
    }
}
