/*
 * Holds one album record together with the paging values that came with it. Every value is a
 * String with a plain getter and setter. No method parses, checks or converts anything, so a
 * caller must turn values such as the page size into numbers itself.
 */
package com.callera.xml.classtable;

//专辑信息
public class CAlbum {
	
	/**
	 * Starts as an empty string rather than null, as does every field here, so a getter called
	 * before its setter returns "".
	 */
	private String _pagesize = ""; 	//每页显示数
	private String _pagenum = ""; 	//总页数
    private String _page = ""; 		//当前页数
    private String _num = ""; 		//页Count
    private String _albumid = ""; 	//专辑id
    private String _albumname = ""; //专辑名称
    private String _albumicon = ""; //专辑图标
    private String _albumdescription = "";//专辑描述
    private String _albumnum = ""; 	//专辑数
    
	public String getPageSize() {
		return _pagesize;
	}
	public void setPageSize(String PageSize) {
		_pagesize = PageSize;
	}
	public String getPageNum() {
		return _pagenum;
	}
	public void setPageNum(String PageNum) {
		_pagenum = PageNum;
	}
	public String getPage() {
		return _page;
	}
	public void setPage(String Page) {
		_page = Page;
	}
	public String getNum() {
		return _num;
	}
	public void setNum(String Num) {
		_num = Num;
	}
	public String getAlbumID() {
		return _albumid;
	}
	public void setAlbumID(String AlbumID) {
		_albumid = AlbumID;
	}
	public String getAlbumName() {
		return _albumname;
	}
	public void setAlbumName(String AlbumName) {
		_albumname = AlbumName;
	}
	public String getAlbumIcon() {
		return _albumicon;
	}
	public void setAlbumIcon(String AlbumIcon) {
		_albumicon = AlbumIcon;
	}
	public String getAlbumDescription() {
		return _albumdescription;
	}
	public void setAlbumDescription(String AlbumDescription) {
		_albumdescription = AlbumDescription;
	}
	public String getAlbumNum() {
		return _albumnum;
	}
	/**
	 * Stores the argument unchanged, so passing null replaces the empty default and the getter
	 * then returns null.
	 */
	public void setAlbumNum(String AlbumNum) {
		_albumnum = AlbumNum;
	}

}
