package unnamed;

/**
 * 按键适配: GameScreen 状态7的适配模式把各键的实际键值依次存入 saveData.settings
 * (上, 下, 左, 右, 确认, 左软键, 右软键, 不用, 数字0-9, *, #), 按键时换成标准键值.
 */
public final class KeyMap {

	private static final int[] standardKeys = { -1, -2, -3, -4, -5, -6, -7, 0, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35 };

	private static int[] keys = null;

	public static void setKeyMap(int[] settings) {
		keys = settings;
	}

	public static int onKeyPressed(int keyCode) {
		for (int i = 0; keys != null && i < keys.length && i < standardKeys.length; i++) {
			if (keys[i] != 0 && keys[i] == keyCode)
				return standardKeys[i];
		}
		return keyCode;
	}
}
