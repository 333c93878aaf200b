package cn.jalbevik.mgup.client;

/**
 * 版本检查(2501)返回的列表项.
 */
public final class ListEntry {

	/** 名称 */
	public String name;

	/** 内容 */
	public String value;

	/** 附加信息 */
	public String extra;

}
