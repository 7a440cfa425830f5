package lecho.lib.hellocharts.model;

// Stand-in for the hellocharts library: a small working replacement with only the members this app calls.

/** A label placed at a value of its axis. */
public class AxisValue {
    private final float value;
    private String label;

    public AxisValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public AxisValue setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getLabel() {
        return label;
    }
}
