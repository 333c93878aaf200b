/*
 * Holds one player's name, id, level, map name, map id and position.
 */
package unnamed;

final class PlayerInfo {
    String name;
    String mapName;
    long id;
    byte x;
    byte y;
    byte level;
    short mapId;
}
