/*
 * Holds one comment with its poster's name, time and row number. It also holds the page size, page
 * count, current page and count of the page it came from. All values are Strings that default to
 * "" and are stored as given.
 */
package com.callera.xml.classtable;

//评论信息
public class CComment {
	
	private String _pagesize = ""; 	//每页显示数
	private String _pagenum = ""; 	//总页数
    private String _page = ""; 		//当前页数
    private String _num = ""; 		//页Count
    private String _username = ""; 	//书籍用户名称
    private String _comment = "";   //书籍评论
    private String _pubdate = ""; 	//添加时间
    /**
     * The row number is kept as text, and string comparison orders "10" before "9", so parse it
     * before sorting.
     */
    private String _rownum = ""; 	//编号
    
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
	public String getUserName() {
		return _username;
	}
	public void setUserName(String UserName) {
		_username = UserName;
	}
	public String getComment() {
		return _comment;
	}
	public void setComment(String Comment) {
		_comment = Comment;
	}
	public String getPubDate() {
		return _pubdate;
	}
	public void setPubDate(String PubDate) {
		_pubdate = PubDate;
	}
	public String getRowNum() {
		return _rownum;
	}
	public void setRowNum(String RowNum) {
		_rownum = RowNum;
	}

}
