package unnamed;

/**
 * Package-private data holder with no behaviour. All fields default to zero or null.
 */
final class RecordEntry2
{
    long id;
    String name;
    String detail;
    String extra;
    String note;
}
