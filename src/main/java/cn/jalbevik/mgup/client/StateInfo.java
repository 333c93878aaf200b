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
	protected String host;

	/** 分区服务器端口, 为0时不能进入 */
	protected int port;

	/** 分区附加信息 */
	protected String remark;

	public final String getName() {
		return this.name;
	}

	public final int getPort() {
		return this.port;
	}

	public final String getRemark() {
		return this.remark;
	}

}
