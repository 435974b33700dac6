/*
 * Holds one book category, with its count and a single sample book's name and cover. All values
 * are Strings that default to "" and pass through the getters and setters unchanged.
 */
package com.callera.xml.classtable;

//书籍分类信息
public class CClass {
	
	private String _classid = ""; 	//小说类别标识
	private String _classname = ""; //小说类别Name
	private String _num = ""; 		//小说页Count
    /**
     * Only one book's name fits here, so a category carries at most one sample title.
     */
    private String _bookName = "";  //其中一个类别的书名称
    private String _cover = ""; 	//其中一个类别的书封面
    
	public String getClassID() {
		return _classid;
	}
	public void setClassID(String ClassID) {
		_classid = ClassID;
	}
	public String getClassName() {
		return _classname;
	}
	public void setClassName(String ClassName) {
		_classname = ClassName;
	}
	public String getNum() {
		return _num;
	}
	public void setNum(String Num) {
		_num = Num;
	}
	public String getBookName() {
		return _bookName;
	}
	public void setBookName(String BookName) {
		_bookName = BookName;
	}
	public String getCover() {
		return _cover;
	}
	public void setCover(String Cover) {
		_cover = Cover;
	}

}
