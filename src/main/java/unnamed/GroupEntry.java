package unnamed;

/**
 * One tournament slot or list row of GroupSelectScreen: entry number, shown name, state (1 still
 * in, or the group state sent back with 10129) and the spectator count as text.
 */
final class GroupEntry {
   byte number;
   String name;
   byte state;
   String spectators;
}
