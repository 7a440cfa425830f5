package lecho.lib.hellocharts.model;

// Stand-in for the hellocharts library: a small working replacement with only the members this app calls.

/** How a line marks its points. */
public enum ValueShape {
    /**
     * Only CIRCLE exists here, unlike hellocharts, which also has SQUARE and DIAMOND.
     */
    CIRCLE
}
