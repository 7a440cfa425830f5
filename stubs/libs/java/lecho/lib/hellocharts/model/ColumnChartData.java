package lecho.lib.hellocharts.model;

import java.util.List;

// Stand-in for the hellocharts library: a small working replacement with only the members this app calls.

public class ColumnChartData extends AbstractChartData {
    private final List<Column> columns;

    /** Column i is drawn centred on x = i. */
    public ColumnChartData(List<Column> columns) {
        this.columns = columns;
    }

    public List<Column> getColumns() {
        return columns;
    }
}
