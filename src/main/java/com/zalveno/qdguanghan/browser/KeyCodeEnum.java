/*
 * Maps an Android key code to the page keyCode by building the constant name key_N from it;
 * codeForKey returns -1 when no constant has that name.
 */
package com.zalveno.qdguanghan.browser;

// Android 按键码 key_N 对应到网页中的 keyCode
public enum KeyCodeEnum {

	key_19(38), // 上
	key_20(40), // 下
	key_21(37), // 左
	key_22(39), // 右
	key_23(13), // 确认
	key_24(101),
	key_25(102);

	private int code;

	private KeyCodeEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static int codeForKey(int key) {
		int res = -1;
		try {
			KeyCodeEnum em = KeyCodeEnum.valueOf("key_" + key);
			res = em.getCode();
		} catch (Exception e) {

		}
		return res;
	}
}
