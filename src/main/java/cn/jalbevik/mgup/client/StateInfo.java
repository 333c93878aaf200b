package cn.jalbevik.mgup.client;

/**
 * 分区对象(2508).
 */
public final class StateInfo {

	/** 分区编号, 选择分区(2014)时发送 */
	protected long number;

	/** 分区名称 */
	protected String name;

	/** 分区服务器地址, 2514后重新连接 */
	protected String title;

	/** 分区服务器端口, 为0时不能进入 */
	protected int code;

	/** 分区附加信息 */
	protected String remark;

	public final String getName() {
		return this.name;
	}

	public final int getKind() {
		return this.code;
	}

	public final String getRemark() {
		return this.remark;
	}

}
