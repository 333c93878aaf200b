package unnamed;

/**
 * One point of the travel map (TravelMenu, TravelMenu2): its map id, label, place and size, and
 * on the world map the id of its city. Java defaults apply until fields are assigned.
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
    short pointId;
    short cityId;
}
