/*
 * Plain data holder. title starts empty, and the codes, flags, expireTime and both booleans start
 * at zero or false. The other fields keep Java defaults.
 */
package unnamed;

public final class PlayerStats
{
    public byte typeCode = 0;
    public byte subType = 0;
    public String title = "";
    public boolean hidden = false;
    public boolean locked = false;
    public long expireTime = 0;
    public byte flags = 0;
    
    public short level;
    public byte rank;
    public boolean online;
    public int score;
    public short count;
    public byte slot;
    public byte quality;
    public byte grade;
}
