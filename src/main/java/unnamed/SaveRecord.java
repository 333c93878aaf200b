package unnamed;

/**
 * Plain data holder with package-private fields and no checks or behavior.
 */
public final class SaveRecord {
    /**
     * 存盘时间
     */
    long timestamp;
    short kind;//类型号
    String title;//标题
    byte flags;//某标志
    short width;//总宽
    short height;//总高
    short rows, cols;//行数列数
    short count; //数量
    byte state;//某状态
    boolean enabled; //使能否
    byte level; //等级
    String owner; //拥有者
}
