package unnamed;

/**
 * Plain holder of layout values; Java defaults apply until fields are assigned.
 */
final class ThemeConfig {
    String label;

    boolean visible;
    boolean enabled;
    boolean selected;

    short x;
    short y;
    short width;
    short height;
    short spacing;
    short maxWidth;
}
