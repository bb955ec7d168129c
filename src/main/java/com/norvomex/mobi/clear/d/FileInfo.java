/*
 * Holds one list entry, a file or an app, with its text, icon, size and a checked flag that can
 * change. Each constructor fills a different subset of the public fields and leaves the rest at
 * null, false or 0. Readers must therefore know which constructor built an entry before relying on
 * a field. toString prints every field for logging.
 */
package com.norvomex.mobi.clear.d;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class FileInfo implements Serializable {

	public String path;
	public String name;
	public String time;
	public boolean checked;
	public Drawable icon;
	public long size;
	public boolean cache;
	public String packageName;
	public String label;
	public boolean whiteList;

	public FileInfo(String path, String name, String time, boolean isChecked, Drawable icon, long size) {
		this.path = path;
		this.name = name;
		this.time = time;
		this.checked = isChecked;
		this.icon = icon;
		this.size = size;
	}

	/**
	 * Takes time before name, unlike the path constructor, and leaves path null.
	 */
	public FileInfo(String time, String name, boolean isChecked, Drawable icon, long size) {
		this.name = name;
		this.time = time;
		this.checked = isChecked;
		this.icon = icon;
		this.size = size;
	}

	/**
	 * Uses the same order as the constructor above and also sets the cache flag; path stays null.
	 */
	public FileInfo(String time, String name, boolean isChecked, Drawable icon, long size, boolean isCache) {
		this.name = name;
		this.time = time;
		this.checked = isChecked;
		this.icon = icon;
		this.size = size;
		this.cache = isCache;
	}

	/**
	 * For entries keyed by package: sets label and whiteList, and leaves name and path null.
	 */
	public FileInfo(boolean isChecked, Drawable icon, String label,String packageName, String time, long size, boolean isWhiteList) {
		this.checked = isChecked;
		this.icon = icon;
		this.label = label;
		this.packageName = packageName;
		this.time = time;
		this.size = size;
		this.whiteList = isWhiteList;
	}

	/**
	 * Sets name and packageName, but leaves time, path and label null.
	 */
	public FileInfo(boolean isChecked, Drawable icon, String name, long size, String packageName) {
		this.checked = isChecked;
		this.icon = icon;
		this.name = name;
		this.size = size;
		this.packageName = packageName;
	}

	@Override
	public String toString() {
		return "FileInfo{" +
				"path='" + path + '\'' +
				", name='" + name + '\'' +
				", time='" + time + '\'' +
				", isChecked=" + checked +
				", icon=" + icon +
				", size=" + size +
				", isCache=" + cache +
				", packageName='" + packageName + '\'' +
				", label='" + label + '\'' +
				", isWhiteList=" + whiteList +
				'}';
	}
}
