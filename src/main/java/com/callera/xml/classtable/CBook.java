/*
 * Holds one book's details as Strings behind paired getters and setters. Some values describe the
 * book itself, such as cover, score and counts; others record local state, such as stored file
 * path, last open time and local cover. Unlike the other record classes here, its fields have no
 * initializer, so every getter returns null until the matching setter runs. The public constants
 * are lowercase key strings that nothing in this class reads.
 */
package com.callera.xml.classtable;

//书籍信息
public class CBook {
	
	/**
	 * Each key equals a field name with its leading underscore dropped; for example, field
	 * _lastopentime pairs with "lastopentime". Changing a key string does not rename or affect the
	 * field.
	 */
	public static final String LOCALFILEPATH = "localfilepath";//本地存储文件
	public static final String BOOKID = "bookid";
	public static final String BOOKNAME = "bookname";
	public static final String AUTHORNAME = "authorname";
	public static final String AUTHORID = "authorid";
	public static final String CLASSNAME = "classname";
	public static final String FILELENGTH = "filelength";	//文件长度
	public static final String LASTOPENTIME = "lastopentime";//最后打开时间
	public static final String LOCALCOVER = "localcover";
	

	/**
	 * Defaults to null, as do all fields below, so callers that read before setting must handle
	 * null.
	 */
	private String _classname; 		//小说类别Name
	private String _bookid; 		//小说标识 
	private String _bookname; 		//小说名称
	private String _authorname;		//作者名称
	private String _classid; 		//小说类别标识
	private String _authorid; 		//作者标识
	/**
	 * The word count is kept as text, so arithmetic needs parsing first; Integer.parseInt would
	 * throw on null, empty or non-digit text.
	 */
	private String _size; 			//小说字数
	private String _description;	//小说描述
	private String _cover; 			//小说封面
	private String _score; 			//小说评分
	private String _downloadnum;	//小说下载数
	private String _recommendnum;	//小说推荐数
	private String _commentnum; 	//小说评论数
	private String _shownum; 		//小说展示数
	private String _pubdate; 		//小说更新时间
	private String _filepath; 		//小说存放路径
	private String _username; 		//上传小说用户
	/**
	 * The total file length as a string, paired with the FILELENGTH key; the same parsing caution
	 * applies as for the word count.
	 */
	private String _filelength; 	//文件总长度
	private String _doubanurl; 		//豆瓣网址
	private String _doubancommentnum; 	//豆瓣评论数
	private String _localfilepath;	//本地存放路径
	/**
	 * Stored exactly as given with no format imposed, so comparing two values as text matches time
	 * order only if every writer uses one fixed-width format.
	 */
	private String _lastopentime;	//最后打开时间
	private String _localcover;		//本地封面存放路径
	private String _albumid;
	
	
	/**
	 * Each getter returns the stored reference and each setter assigns it without copying or
	 * checking, so setting null makes the getter return null.
	 */
	public String getDoubanCommentNum() {
		return _doubancommentnum;
	}
	public void setDoubanCommentNum(String DoubanCommentNum) {
		_doubancommentnum = DoubanCommentNum;
	}
	public String getDoubanUrl() {
		return _doubanurl;
	}
	public void setDoubanUrl(String DoubanUrl) {
		_doubanurl = DoubanUrl;
	}
    public String getClassName() {
		return _classname;
	}
    public void setClassName(String ClassName) {
    	_classname = ClassName;
	}
	public String getFilePath() {
		return _filepath;
	}
	public void setFilePath(String FilePath) {
		_filepath = FilePath;
	}
    public String getAuthorID() {
		return _authorid;
	}
    public void setAuthorID(String AuthorID) {
		_authorid = AuthorID;
	}
    public String getSize() {
		return _size;
	}
    public void setSize(String Size) {
		_size = Size;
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
    public String getDescription() {
		return _description;
	}
    public void setDescription(String Description) {
		_description = Description;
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
    public String getPubDate() {
		return _pubdate;
	}
    public void setPubDate(String PubDate) {
		_pubdate = PubDate;
	}
    public String getFileLength() {
		return _filelength;
	}
    public void setFileLength(String FileLength) {
		_filelength = FileLength;
	}
    public String getLastOpenTime() {
		return _lastopentime;
	}
    public void setLastOpenTime(String LastOpenTime) {
    	_lastopentime = LastOpenTime;
	}
    public String getLocalCover() {
		return _localcover;
	}
    public void setLocalCover(String LocalCover) {
		_localcover = LocalCover;
	}
    public String getLocalFilePath() {
		return _localfilepath;
	}
    public void setLocalFilePath(String LocalFilePath) {
		_localfilepath = LocalFilePath;
	}
	public String getShowNum() {
		return _shownum;
	}
	public void setShowNum(String ShowNum) {
		_shownum = ShowNum;
	}
	public String getUserName() {
		return _username;
	}
	public void setUserName(String UserName) {
		_username = UserName;
	}
	public String getAlbumID() {
		return _albumid;
	}
	public void setAlbumID(String AlbumID) {
		_albumid = AlbumID;
	}
	public String getClassID() {
		return _classid;
	}
	public void setClassID(String ClassID) {
		_classid = ClassID;
	}
	public String getCommentNum() {
		return _commentnum;
	}
	public void setCommentNum(String CommentNum) {
		_commentnum = CommentNum;
	}

}
