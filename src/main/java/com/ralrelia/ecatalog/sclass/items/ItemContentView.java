/*
 * Holds one page of a class's contents as text. Every field starts as an empty string, so it is
 * null only if a setter is given null. Six fields have setters only: idx, class_name, ver, pdf,
 * pageid and indexid. They can be written through this class but read only by code in the same
 * package, since the fields are package-private. The remaining fields have both a getter and a
 * setter.
 */
package com.ralrelia.ecatalog.sclass.items;

public class ItemContentView {
	String idx = "";
	String title = "";
	String class_name = "";
	String ver = "";
	String pdf = "";
	String pageid = "";
	String page_html = "";
	String indexid = "";
	String indextitle = "";
	String indeximg = "";
	String pagetitle = "";
	String pagemapimg = "";

	public void setidx(String idx) {
		this.idx = idx;
	}

	public String gettitle() {
		return title;
	}

	public void settitle(String title) {
		this.title = title;
	}

	public void setclass_name(String class_name) {
		this.class_name = class_name;
	}

	public void setver(String ver) {
		this.ver = ver;
	}

	public void setpdf(String pdf) {
		this.pdf = pdf;
	}

	public void setpageid(String pageid) {
		this.pageid = pageid;
	}

	public String getpage_html() {
		return page_html;
	}

	public void setpage_html(String page_html) {
		this.page_html = page_html;
	}

	public void setindexid(String indexid) {
		this.indexid = indexid;
	}

	public String getindextitle() {
		return indextitle;
	}

	public void setindextitle(String indextitle) {
		this.indextitle = indextitle;
	}

	public String getindeximg() {
		return indeximg;
	}

	public void setindeximg(String indeximg) {
		this.indeximg = indeximg;
	}

	public String getpagetitle() {
		return pagetitle;
	}

	public void setpagetitle(String pagetitle) {
		this.pagetitle = pagetitle;
	}

	public String getpagemapimg() {
		return pagemapimg;
	}

	public void setpagemapimg(String pagemapimg) {
		this.pagemapimg = pagemapimg;
	}
}
