package unnamed;

/**
 * The class is final, so the protected fields are settable only from this package.
 */
public final class Unit {
    protected short level = 0;
    protected byte type = 0;
    protected byte grade = 0;
    protected UnitItem[] items = null;

    public final short getLevel() {
        return this.level;
    }

    public final byte getGrade() {
        return this.grade;
    }
}
