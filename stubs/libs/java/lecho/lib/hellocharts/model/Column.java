package lecho.lib.hellocharts.model;

import java.util.List;

// Stand-in for the hellocharts library: a small working replacement with only the members this app calls.

/** One bar position; its subcolumns stand side by side. */
public class Column {
    private final List<SubcolumnValue> values;
    private boolean hasLabelsOnlyForSelected;

    public Column(List<SubcolumnValue> values) {
        this.values = values;
    }

    public List<SubcolumnValue> getValues() {
        return values;
    }

    /** true: the value labels show only while the column is touched; false: always. */
    public Column setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }
}
