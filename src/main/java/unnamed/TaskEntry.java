package unnamed;

/**
 * One row of TaskListScreen: a task or activity of a list (id, category or status label, name,
 * count, text), or a wrapped line of a text page (text only).
 */
final class TaskEntry {
    int id;
    String label;
    String name;
    byte count;
    String text;
    boolean hasStatus;
}
