/*
 * Plain holder of an id, a kind and a label.
 */
package unnamed;

final class TimedEntry {
    long id;
    byte kind;
    String label;
}
