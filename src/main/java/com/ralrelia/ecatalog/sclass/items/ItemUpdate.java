/*
 * Holds an update file's name and size as text; the size can be set but has no getter.
 */
package com.ralrelia.ecatalog.sclass.items;

public class ItemUpdate {
	String filename = "";
	String filesize = "";

	public String getfilename() {
		return filename;
	}

	public void setfilename(String filename) {
		this.filename = filename;
	}

	public void setfilesize(String filesize) {
		this.filesize = filesize;
	}
}
