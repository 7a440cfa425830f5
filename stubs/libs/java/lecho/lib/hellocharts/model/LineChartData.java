package lecho.lib.hellocharts.model;

import java.util.List;

// Stand-in for the hellocharts library: a small working replacement with only the members this app calls.

public class LineChartData extends AbstractChartData {
    private final List<Line> lines;

    public LineChartData(List<Line> lines) {
        this.lines = lines;
    }

    public List<Line> getLines() {
        return lines;
    }
}
