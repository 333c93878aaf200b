package cn.jalbevik.mgup.client;

/**
 * 会话对象.
 */
public final class ItemInfo {

	/** 会话同步流水号 */
	protected long number;

	/** 会话名称 */
	protected String name;

	/** 类型标识 */
	protected byte kind;

	/** 会话附加信息 */
	protected String remark;

	/**
	 * 返回会话同步流水号.
	 *
	 * @return 会话同步流水号.
	 */
	public final long getNumber() {
		// Set directly by ServerConnection from message 2506, read in the order number, name,
		// kind, remark.
		return this.number;
	}

	/**
	 * 返回会话名称.
	 *
	 * @return 会话名称.
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * 返回类型标识.
	 *
	 * @return 类型标识.
	 */
	public final byte getKind() {
		return this.kind;
	}

	/**
	 * 返回会话附加信息.
	 *
	 * @return 会话附加信息.
	 */
	public final String getRemark() {
		return this.remark;
	}

}
