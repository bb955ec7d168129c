/*
 * Reads the KEY_FLOAT switch and keeps a list of ignored package names that the user chose. The
 * list is stored as one comma-separated string under Ignore_bai in PrefsHelper's store. Add and
 * remove split that string into a list, change the list, then join it back with a comma after
 * every entry. Each change therefore rewrites the whole string.
 */
package com.norvomex.mobi.clear.e;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 设置项与忽略名单数据
 */
public class AppSettings {

    /**
     * 读取KEY_FLOAT设置，默认开启
     */
    public static boolean isFloatEnabled(Context context){
        // Reads its own "settings" file, not PrefsHelper's store, and returns true when the key
        // was never written.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("KEY_FLOAT",true);
    }

    /**
     * 添加自定义的忽略内存应用
     */
    public static void addIgnoredPackage(Context context, String pkg){
        // Example: stored "a,b," splits to [a,b], because split drops trailing empty strings, and
        // adding c writes "a,b,c,". A duplicate pkg leaves the store untouched. With an empty
        // store, split yields [""], so the first add of c writes ",c,".
        String stored = PrefsHelper.getString(context, "Ignore_bai", "");
        if(stored!=null){
            String[] packages = stored.split(",");
            final ArrayList<String> al = new ArrayList<String>();
            for(int i=0;i<packages.length;i++){
                al.add(packages[i]);
            }
            if(!al.contains(pkg)){
                al.add(pkg);
                String joined = "";
                Iterator<String> ite = al.iterator();
                while(ite.hasNext()){
                    String s = ite.next();
                    joined = joined + s + ",";
                }
                PrefsHelper.putValue(context, "Ignore_bai", joined);
            }
        }else{
            PrefsHelper.putValue(context, "Ignore_bai", pkg);
        }
    }

    /**
     * 获取手动添加到白名单的内容
     */
    public static ArrayList<String> getIgnoredPackages(Context context){
        String stored = PrefsHelper.getString(context, "Ignore_bai", "");
        // An empty store returns a one-element list holding "", not an empty list.
        String[] packages = stored.split(",");
        final ArrayList<String> ali = new ArrayList<String>();
        for(int i=0;i<packages.length;i++){
            ali.add(packages[i]);
        }
        return ali;
    }

    /**
     * 移除手动添加的白名单内容
     */
    public static void removeIgnoredPackage(Context context ,String pkg){
        String stored = PrefsHelper.getString(context, "Ignore_bai", "");
        if(stored!=null){
            String[] packages = stored.split(",");
            final ArrayList<String> ali = new ArrayList<String>();
            for(int i=0;i<packages.length;i++){
                ali.add(packages[i]);
            }
            // Removes only the first match; if pkg is absent, nothing is written.
            if(ali.contains(pkg)){
                ali.remove(pkg);
                String joined = "";
                Iterator<String> ite = ali.iterator();
                while(ite.hasNext()){
                    String s = ite.next();
                    joined = joined + s + ",";
                }
                PrefsHelper.putValue(context, "Ignore_bai", joined);
            }
        }
    }

}
