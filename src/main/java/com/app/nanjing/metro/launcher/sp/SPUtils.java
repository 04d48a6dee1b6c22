/*
 * Stores and reads values in the private "share_data" preferences file, picking the typed
 * SharedPreferences call from the runtime type of the value or default. saveValue and clear both
 * finish through ApplyMethodHolder, which uses apply() when reflection finds it and commit()
 * otherwise. Callers must read with a default of the type the key was saved as.
 */
package com.app.nanjing.metro.launcher.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SPUtils {
	public static void saveValue(Context context, String key, Object value){
		SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof String){
			editor.putString(key, (String) value);
		}else if (value instanceof Integer){
			editor.putInt(key, (Integer) value);
		}else if (value instanceof Boolean){
			editor.putBoolean(key, (Boolean) value);
		}else if (value instanceof Float){
			editor.putFloat(key, (Float) value);
		}else if (value instanceof  Long){
			editor.putLong(key, (Long) value);
		}else {
			// Unlisted types are stored as text, e.g. a Double 1.5 becomes "1.5"; a null value
			// throws NullPointerException here.
			editor.putString(key, value.toString());
		}

		ApplyMethodHolder.applyEditor(editor);
	}

	/**
	 * Returns null when defaultValue is null or of an unlisted type, so text saved through
	 * toString() must be read with a String default.
	 */
	public static Object getValue(Context context, String key, Object defaultValue){
		SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);

		if (defaultValue instanceof String){
			return sp.getString(key, (String) defaultValue);
		}else if (defaultValue instanceof Integer){
			return sp.getInt(key, (Integer) defaultValue);
		}else if (defaultValue instanceof Boolean){
			return sp.getBoolean(key, (Boolean) defaultValue);
		}else if (defaultValue instanceof Float){
			return sp.getFloat(key, (Float) defaultValue);
		}else if (defaultValue instanceof  Long){
			return sp.getLong(key, (Long) defaultValue);
		}

		return null;
	}

	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		ApplyMethodHolder.applyEditor(editor);
	}

	/**
	 * 通过反射调用 apply()，不可用时退回 commit()
	 */
	private static class ApplyMethodHolder {
		/**
		 * Looked up once, when the holder class is first used; null means apply() was not found.
		 */
		private static final Method applyMethod = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
				return cls.getMethod("apply");
			} catch (NoSuchMethodException unused) {
				// fall through
			}

			return null;
		}

		public static void applyEditor(SharedPreferences.Editor editor) {
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException unused) {
				// fall through
			} catch (IllegalAccessException unused) {
				// fall through
			} catch (InvocationTargetException unused) {
				// fall through
			}
			// Reached when apply() is missing or its reflective call throws; commit() writes
			// synchronously.
			editor.commit();
		}
	}
}
