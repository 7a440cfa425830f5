package lecho.lib.hellocharts.model;

// Stand-in for the hellocharts library: a small working replacement with only the members this app calls.

public class SubcolumnValue {
    private final float value;
    private final int color;

    public SubcolumnValue(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
