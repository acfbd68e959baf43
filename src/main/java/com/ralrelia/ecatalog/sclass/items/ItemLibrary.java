/*
 * Holds one library row in memory. The twelve string fields carry the same names as
 * OpenHelperDBLibrary.COLUMNS, each with a getter and a setter, and each starts as an empty
 * string. The status field starts at 0, which is none of the four codes its comment lists. Every
 * row value is kept as text, including versions, order and flags. A caller comparing versions or
 * sorting by library_order must therefore parse the numbers first, because as strings "10" sorts
 * before "9".
 */
package com.ralrelia.ecatalog.sclass.items;

public class ItemLibrary {
	String idx = "";
	String class_name = "";
	String class_type = "";
	String source = "";
	String cover_img = "";
	String cover_shadow_img = "";
	String ver = "";
	String library_order = "";
	String is_show = "";
	String is_new = "";
	String download_ver = "";
	String capacity = "";

	public String getidx() {
		return idx;
	}

	public void setidx(String idx) {
		this.idx = idx;
	}

	public String getclass_name() {
		return class_name;
	}

	public void setclass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getclass_type() {
		return class_type;
	}

	public void setclass_type(String class_type) {
		this.class_type = class_type;
	}

	public String getsource() {
		return source;
	}

	public void setsource(String source) {
		this.source = source;
	}

	public String getcover_img() {
		return cover_img;
	}

	public void setcover_img(String cover_img) {
		this.cover_img = cover_img;
	}

	public String getcover_shadow_img() {
		return cover_shadow_img;
	}

	public void setcover_shadow_img(String cover_shadow_img) {
		this.cover_shadow_img = cover_shadow_img;
	}

	public String getver() {
		return ver;
	}

	public void setver(String ver) {
		this.ver = ver;
	}

	public String getlibrary_order() {
		return library_order;
	}

	public void setlibrary_order(String library_order) {
		this.library_order = library_order;
	}

	public String getis_show() {
		return is_show;
	}

	public void setis_show(String is_show) {
		this.is_show = is_show;
	}

	public String getis_new() {
		return is_new;
	}

	public void setis_new(String is_new) {
		this.is_new = is_new;
	}

	public String getdownload_ver() {
		return download_ver;
	}

	public void setdownload_ver(String download_ver) {
		this.download_ver = download_ver;
	}

	public String getcapacity() {
		return capacity;
	}

	public void setcapacity(String capacity) {
		this.capacity = capacity;
	}

	/** Row state that AdapterLibrary sets: 10000 to download, 10001 downloaded, 10002 not shown, 10003 editing. */
	int status = 0;

	public int getstatus() {
		return status;
	}

	public void setstatus(int status) {
		this.status = status;
	}
}
