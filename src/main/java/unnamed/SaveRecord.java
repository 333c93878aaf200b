package unnamed;

/**
 * One member of the player's team (GameScreen.saveRecords, read by TeamPanel2). Plain data holder
 * with package-private fields and no checks or behavior.
 */
public final class SaveRecord {
    /**
     * 角色id
     */
    long roleId;
    short kind;//类型号
    String name;//名字
    byte flags;//某标志
    short width;//总宽
    short height;//总高
    short rows, cols;//行数列数
    short count; //数量
    byte profession;//职业
    boolean leader; //是否队长
    byte level; //等级
    String mapName; //所在地图
}
