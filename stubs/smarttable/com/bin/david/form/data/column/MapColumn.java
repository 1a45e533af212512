package com.bin.david.form.data.column;

import java.util.Map;

/** Stand-in for SmartTable's MapColumn (library not served): a column over rows that are maps. */
public class MapColumn<T> extends Column<T> {

    public MapColumn(String columnName, String fieldName) {
        super(columnName, fieldName);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getData(Object row) {
        return row == null ? null : (T) ((Map<?, ?>) row).get(getFieldName());
    }
}
