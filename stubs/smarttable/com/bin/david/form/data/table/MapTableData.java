package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.column.MapColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in for SmartTable's MapTableData (library not served): a table over rows that are maps. */
public class MapTableData extends TableData<Object> {

    private MapTableData(String tableName, List<Object> mapList, List<Column> columns) {
        super(tableName, mapList, columns);
    }

    /** One MapColumn a key of the first row, in its order, titled by the key. */
    public static MapTableData create(String tableName, List<Object> mapList) {
        List<Column> columns = new ArrayList<>();
        if (!mapList.isEmpty()) {
            for (Object key : ((Map<?, ?>) mapList.get(0)).keySet()) {
                columns.add(new MapColumn<>(key.toString(), key.toString()));
            }
        }
        return new MapTableData(tableName, mapList, columns);
    }
}
