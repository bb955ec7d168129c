/*
 * Wraps one SharedPreferences file, _DB_, which is cached in a static field from the first
 * non-null Context; later contexts reuse it. putValue stores String, Integer, Boolean, Long or
 * Float values and hands the editor to commitOrApply. commitOrApply batches writes: most go
 * through asynchronous apply, but every tenth unforced edit is written synchronously with commit.
 * getString reads a string and, when the key is absent, writes the default into the file.
 */
package com.norvomex.mobi.clear.e;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * SharedPreferences辅助类
 */
public final class PrefsHelper {

	private static SharedPreferences preferences = null;
	/**
	 * Counts unforced edits since the last commit; it is shared by all callers.
	 */
	private static int editCount = 0;
	
	/**
	 * 获取SharedPreferences实例
	 * @param context -上下文
	 */
	private static SharedPreferences getPreferences(Context context){
		if(preferences == null && context != null)
			preferences = context.getSharedPreferences("_DB_", Context.MODE_PRIVATE);
		return preferences;
	}
	
	/**
	 * 提交编辑：atomic或每第十次时commit，否则在支持时apply
	 */
	@SuppressLint("NewApi")
	private static void commitOrApply(SharedPreferences.Editor editor, boolean atomic) {
		if(editor == null)
			return;
		if(atomic) {
			editor.commit();
			editCount = 0;
		} else if(editCount++ >= 9){
			editor.commit();
			editCount = 0;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
			editCount = 0;
		}
	}
	
	/**
	 * 写入数据方法
	 * @param context -上下文
	 * @param key -键
	 * @param value -值
	 */
	public static <T> void putValue(Context context ,String key, T value){
		try{
			SharedPreferences shared = getPreferences(context);
			if (shared != null){
				SharedPreferences.Editor editor = shared.edit();
				
				if (value instanceof String) {
					editor.putString(key, (String)value);
				} else if (value instanceof Integer) {
					editor.putInt(key, (Integer)value);
				} else if (value instanceof Boolean) {
					editor.putBoolean(key, (Boolean)value);
				} else if (value instanceof Long) {
					editor.putLong(key, (Long)value);
				} else if (value instanceof Float) {
					editor.putFloat(key, (Float)value);
				}
				// A value of another type adds nothing to the editor, yet the edit is still
				// committed or applied and counted.
				commitOrApply(editor, false);
			}
		}catch(Exception e){e.printStackTrace();}
	}
		
	/**
	 * 获取String类型值，键不存在时写入默认值
	 * @param context -上下文
	 * @param key -键
	 * @param defValue -默认值
	 */
	public static String getString(Context context,String key,String defValue){
		String result = defValue;
		SharedPreferences shared = getPreferences(context);
		if (shared != null){
			// A missing key is written with commit, synchronously, so the default is on disk once
			// this returns.
			if(shared.contains(key))
				result = shared.getString(key, defValue);
			else
				shared.edit().putString(key, defValue).commit();
		}
		return result;
	}

}
