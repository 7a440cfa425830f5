package lecho.lib.hellocharts.model;

// Stand-in for the hellocharts library: a small working replacement with only the members this app calls.

/** What column and line data share: the bottom and left axes and the base value. */
public abstract class AbstractChartData {
    private Axis axisXBottom;
    private Axis axisYLeft;
    private float baseValue;

    public void setAxisXBottom(Axis axis) {
        axisXBottom = axis;
    }

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public void setAxisYLeft(Axis axis) {
        axisYLeft = axis;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }

    /** The value bars grow from and fills reach down to; below the viewport means its bottom edge. */
    public void setBaseValue(float baseValue) {
        this.baseValue = baseValue;
    }

    public float getBaseValue() {
        return baseValue;
    }
}
