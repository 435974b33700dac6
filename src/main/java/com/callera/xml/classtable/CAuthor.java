/*
 * Holds one author record with its paging values as Strings. The paired getters and setters store
 * and return each value unchanged and check nothing.
 */
package com.callera.xml.classtable;

//作者信息
public class CAuthor {
	
	private String _pagesize = ""; 	//每页显示数
	private String _pagenum = ""; 	//总页数
    private String _page = ""; 		//当前页数
    private String _num = ""; 		//页Count
    private String _authorid = "";  //作者标识
    private String _authorname = "";//作者名称
    private String _booknum = "";   //总书数
    /**
     * Defaults to "" like the fields above, so getRowNum returns "" rather than null until a
     * setter runs.
     */
    private String _rownum = ""; 
    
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
	public String getAuthorID() {
		return _authorid;
	}
	public void setAuthorID(String AuthorID) {
		_authorid = AuthorID;
	}
	public String getAuthorName() {
		return _authorname;
	}
	public void setAuthorName(String AuthorName) {
		_authorname = AuthorName;
	}
	public String getBookNum() {
		return _booknum;
	}
	public void setBookNum(String BookNum) {
		_booknum = BookNum;
	}
	public String getRowNum() {
		return _rownum;
	}
	/**
	 * No format is enforced, so a non-numeric or empty row number passes through as given.
	 */
	public void setRowNum(String RowNum) {
		_rownum = RowNum;
	}

}
