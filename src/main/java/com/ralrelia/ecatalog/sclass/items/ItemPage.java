/*
 * Holds one page's title and image path, both empty strings until set.
 */
package com.ralrelia.ecatalog.sclass.items;

public class ItemPage {
	String title = "";
	String img = "";

	public String gettitle() {
		return title;
	}

	public void settitle(String title) {
		this.title = title;
	}

	public String getimg() {
		return img;
	}

	public void setimg(String img) {
		this.img = img;
	}
}
