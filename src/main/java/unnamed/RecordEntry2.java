package unnamed;

/**
 * One team of TeamPanel's list: id, leader name, level, member count and map name. Package-private
 * data holder with no behaviour. All fields default to zero or null.
 */
final class RecordEntry2
{
    long id;
    String name;
    String level;
    String memberCount;
    String mapName;
}
