/*
 * Stores and reads int and string values under caller-given keys in one private shared-preferences
 * file, so a value written by a setter is what the matching getter later returns.
 */
package mygame.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreUtil {
    private static final String PREFF_FILE = "PREFF_FILE";

    public static int getInt(Context context, String name,int def){
        // A missing key yields def, and so does any exception: a key holding a string makes getInt
        // throw, so with def 7 the result is 7.
        try{
            SharedPreferences preferences = context.getSharedPreferences(PREFF_FILE, Context.MODE_PRIVATE);
            PreferenceManager.getDefaultSharedPreferences(context);
            return preferences.getInt(name,def);
        }catch (Exception e){
            return def;
        }
    }
    public static void setInt(Context context, String name,int val){
        SharedPreferences preferences = context.getSharedPreferences(PREFF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name, val);
        // apply updates memory at once and writes to disk in the background, so an immediate read
        // sees val.
        editor.apply();
    }

    public static String getString(Context context, String name,String def){
        // Unlike getInt there is no catch, so a key holding a non-string value throws to the
        // caller.
        SharedPreferences preferences = context.getSharedPreferences(PREFF_FILE, Context.MODE_PRIVATE);
        return preferences.getString(name,def);
    }
    public static void setString(Context context, String name,String val){
        SharedPreferences preferences = context.getSharedPreferences(PREFF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, val);
        editor.apply();
    }
}
