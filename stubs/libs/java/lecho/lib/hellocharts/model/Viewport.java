package lecho.lib.hellocharts.model;

// Stand-in for the hellocharts library: a small working replacement with only the members this app calls.

/** The data range a chart shows: x from left to right, y from bottom to top. */
public class Viewport {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public Viewport() {
    }

    public Viewport(Viewport v) {
        left = v.left;
        top = v.top;
        right = v.right;
        bottom = v.bottom;
    }
}
