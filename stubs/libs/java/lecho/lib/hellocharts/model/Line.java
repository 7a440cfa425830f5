package lecho.lib.hellocharts.model;

import java.util.List;

// Stand-in for the hellocharts library: a small working replacement with only the members this app calls.

public class Line {
    private final List<PointValue> values;
    private int color = 0xFF33B5E5;
    private boolean cubic;
    private boolean filled;
    private boolean hasLabels;
    private boolean hasLabelsOnlyForSelected;
    private boolean hasLines = true;
    private boolean hasPoints = true;

    public Line(List<PointValue> values) {
        this.values = values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    /** CIRCLE is the only shape, so points are always drawn as circles. */
    public Line setShape(ValueShape shape) {
        return this;
    }

    /** Smooth curves between the points instead of straight segments. */
    public Line setCubic(boolean cubic) {
        this.cubic = cubic;
        return this;
    }

    public boolean isCubic() {
        return cubic;
    }

    /** Fills the area between the line and the base value. */
    public Line setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }

    public boolean isFilled() {
        return filled;
    }

    public Line setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    /** With labels on: true shows them only for the touched point. */
    public Line setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public Line setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public Line setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
        return this;
    }

    public boolean hasPoints() {
        return hasPoints;
    }
}
