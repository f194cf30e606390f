/*
 * Reads and writes one private SharedPreferences file chosen by name; C_script, C_update_pop and
 * the tests all open the file named "xL".
 */
package custom;

import android.content.Context;
import android.content.SharedPreferences;

/** 이름으로 지정한 SharedPreferences 파일 하나를 읽고 쓴다. */
public class C_shardPrep {

	private SharedPreferences prefs = null;

	public C_shardPrep(Context context, String name) {
		this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * An absent key reads as an empty string, so a caller cannot tell it apart from a stored empty
	 * value.
	 */
	public String xGetStr(String key) {
		return prefs.getString(key, "");
	}

	public Boolean xGetBool(String key) {
		return prefs.getBoolean(key, false);
	}

	public Boolean xGetBoolT(String key) {
		return prefs.getBoolean(key, true);
	}

	public void xPut(String key, String value) {
		// commit() writes synchronously, so a read made right after, even through a new
		// C_shardPrep on the same name, sees the value.
		prefs.edit().putString(key, value).commit();
	}

	public void xPut(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	// 파일의 모든 값을 지운다.
	public void xADel() {
		prefs.edit().clear().commit();
	}
}
