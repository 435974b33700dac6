/*
 * Holds one entry of a paged book list. It pairs the paging values of the page it belongs to with
 * a short summary of one book, carrying fewer fields than the full book record. Getters and
 * setters store and return values unchanged, with no parsing or checks.
 */
package com.callera.xml.classtable;

public class CList {

    //基本信息
	private String _pagesize = ""; 	//每页显示数
	/**
	 * These paging fields start as "", so their getters never return null unless a setter stores
	 * null.
	 */
	private String _pagenum = ""; 	//总页数
    private String _page = ""; 		//当前页数
    private String _num = ""; 		//页Count

	/**
	 * The book fields from here down have no initializer and start as null, unlike the paging
	 * fields above. Code that reads, for example, getScore before setScore must handle null.
	 */
	private String _bookid; 		//小说标识 
	private String _bookname; 		//小说名称
	private String _authorname;		//作者名称 
	private String _classname; 		//小说类别名称
	private String _cover; 			//小说封面
	private String _score; 			//小说评分
	private String _downloadnum;	//小说下载数
	private String _recommendnum;	//小说推荐数
	/**
	 * The row number is kept as text, so sorting entries by it as strings puts "10" before "2";
	 * parse it first.
	 */
	private String _rownum; 		//书籍编号
	private String _pubdate; 		//小说更新时间
	private String _shownum; 	    //小说展示数
	private String _commentnum; 	//小说评论数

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
	public String getBookID() {
		return _bookid;
	}
	public void setBookID(String BookID) {
		_bookid = BookID;
	}
    public String getBookName() {
		return _bookname;
	}
    public void setBookName(String BookName) {
		_bookname = BookName;
	}
    public String getAuthorName() {
		return _authorname;
	}
    public void setAuthorName(String AuthorName) {
		_authorname = AuthorName;
	}
    public String getClassName() {
		return _classname;
	}
    public void setClassName(String ClassName) {
		_classname = ClassName;
	}
    public String getCover() {
		return _cover;
	}
    public void setCover(String Cover) {
		_cover = Cover;
	}
    public String getScore() {
		return _score;
	}
    public void setScore(String Score) {
		_score = Score;
	}
    public String getDownloadNum() {
		return _downloadnum;
	}
    public void setDownloadNum(String DownloadNum) {
		_downloadnum = DownloadNum;
	}
    public String getRecommendNum() {
		return _recommendnum;
	}
    public void setRecommendNum(String RecommendNum) {
		_recommendnum = RecommendNum;
	}
	public String getRowNum() {
		return _rownum;
	}
	public void setRowNum(String RowNum) {
		_rownum = RowNum;
	}
	public String getPubDate() {
		return _pubdate;
	}
	public void setPubDate(String PubDate) {
		_pubdate = PubDate;
	}
	public String getShowNum() {
		return _shownum;
	}
	public void setShowNum(String ShowNum) {
		_shownum = ShowNum;
	}
	public String getCommentNum() {
		return _commentnum;
	}
	/**
	 * Like the other setters, this stores null or empty input unchanged.
	 */
	public void setCommentNum(String CommentNum) {
		_commentnum = CommentNum;
	}


}
