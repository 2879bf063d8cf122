/*
 * Saves and reads single values in the private "share_data" preferences file. The typed accessor
 * is chosen from the runtime type of the value or the default. Writes finish through EditorCompat,
 * which calls apply by reflection when it is found and commit otherwise.
 */
package com.youzan.pay.channel_sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefsUtil{
    public static void putValue(Context context,String key,Object object){
        SharedPreferences sp=context.getSharedPreferences("share_data",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        if(object instanceof String){
            editor.putString(key,(String) object);
        } else if(object instanceof Integer){
            editor.putInt(key,(Integer) object);
        } else if(object instanceof Boolean){
            editor.putBoolean(key,(Boolean) object);
        } else if(object instanceof Float){
            editor.putFloat(key,(Float) object);
        } else if(object instanceof Long){
            editor.putLong(key,(Long) object);
        } else{
            // Types not listed are stored as their toString text; a null object reaches this
            // branch and throws NullPointerException.
            editor.putString(key,object.toString());
        }

        EditorCompat.apply(editor);
    }





    public static Object getValue(Context context,String key,Object defaultObject){
        SharedPreferences sp=context.getSharedPreferences("share_data",Context.MODE_PRIVATE);
        // The type of the default chooses the getter. A key stored under another type makes
        // SharedPreferences throw ClassCastException.
        if(defaultObject instanceof String){
            return sp.getString(key,(String) defaultObject);
        } else if(defaultObject instanceof Integer){
            return sp.getInt(key,(Integer) defaultObject);
        } else if(defaultObject instanceof Boolean){
            return sp.getBoolean(key,(Boolean) defaultObject);
        } else if(defaultObject instanceof Float){
            return sp.getFloat(key,(Float) defaultObject);
        } else if(defaultObject instanceof Long){
            return sp.getLong(key,(Long) defaultObject);
        }
        // A null default, or one of an unlisted type, returns null even when the key exists.
        return null;
    }

    /**
     * Uses the method apply when it is available,
     * <br>
     * otherwise falls back to commit
     *
     */
    private static class EditorCompat {
        /**
         * Resolved once when the nested class loads; null when Editor has no apply method.
         */
        private static final Method applyMethod = findApplyMethod();
        private static Method findApplyMethod(){
            try {
                Class clazz = SharedPreferences.Editor.class;
                return clazz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }
        public static void apply(SharedPreferences.Editor editor) {
            try {
                // apply saves asynchronously. If the invocation fails, the code falls through to
                // commit, which writes synchronously, so the change is still saved.
                if(applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalArgumentException e) {
            }
            editor.commit();
        }
    }
}
