/*
 * Holds the app's shared constants: intent extra keys and their values, preference keys, request
 * URL templates and local storage folders. The URL templates carry @-prefixed placeholders that
 * GetData and SendData fill with String.replace before opening a connection, and PreferenceConfig
 * reads PREFERENCE_NAME to name its storage file.
 */
package com.callera.config;

import android.os.Environment;

public class Config {
	// from_activity值
	public static final String FROM_ACTIVITY = "from_activity";		//哪个入口来的ListBook
	public static final int FROM_LISTCLASS = 1;
	public static final int FROM_LISTAUTHOR = 2;
	public static final String PRE_ACTIVITY = "pre_activity";	//ListBook
	public static final int PRE_ACTIVITY_LISTBOOK = 1;
	
	//SharePreference Value
	public static final String LISTVIEW_POS_STR = "listview_pos";
	public static final String PAGE = "page";
	public static final String PAGESIZE = "pagesize";
	//库房服务器地址
	 public static final String URL_LIBRARY_INDEX = "http://abook.reader.example/mob/Index.aspx";
	// 线上域名
	public static String DOMAIN =  "http://book.reader.example/";
	public static String LISTCLASS_URL = DOMAIN + "ListClass.aspx";
	public static String LISTAUTHOR_URL = DOMAIN + "ListAuthor.aspx?pagesize=@pagesize&page=@@page";
	// 根据专辑ID获取数据
	public static String LIST_BY_ALBUMID = DOMAIN + "ListByAlbumID.aspx" + "?"
			+ "albumid=@albumid&" + "pagesize=@pagesize" + "&"
			+ "page=@@page";
	// 根据分类ID获取数据
	public static String LIST_BY_CLASSID = DOMAIN + "ListByClassID.aspx" + "?"
			+ "classid=@classid&" + "pagesize=@pagesize" + "&" 
			+ "page=@@page&" +  "type=@type";
	// 根据作者ID获取数据
	public static String LIST_BY_AUTHORID = DOMAIN + "ListByAuthorID.aspx"
			+ "?" + "authorid=@authorid&" + "pagesize=@pagesize" + "&"
			+ "page=@@page";
	// 根据ID获取某书数据
	public static String BOOK_URL = DOMAIN + "book.aspx" + "?" + "bookid=@bookid";
	//获取书评
	public static String BOOK_COMMENT_URL = DOMAIN + "bookcomment.aspx" + "?" + "bookid=@bookid&pagesize=@pagesize&"
	+ "page=@@page";	
	// 增加下载次数+1
	public static final String URL_ADD_DOWNLOADNUM = DOMAIN + "post/postdata.aspx" + "?"
			+ "bookid=@bookid&" + "type=@type";
	//手机站首页
	public static final String URL_MOBINDEX = DOMAIN + "mobIndex.aspx";
	
	//搜索
	public static final String URL_SEARCH = DOMAIN + "search.aspx" + "?"
			+ "type=@type&" + "k=@k&"+ "pagesize=@pagesize&" + "page=@@page";

	//检查更新
	public static final String URL_GETUPDATE = DOMAIN + "get/getUpdate.aspx";
	
	/**
	 * Resolved once at class initialisation from the external storage root.
	 */
	public static String BOOK_DIR = Environment
			.getExternalStorageDirectory() + "/ObriVan/books/";
	public static String COVER_DIR = Environment
			.getExternalStorageDirectory() + "/ObriVan/covers/";
	
	//数据存储文件名
	public static String PREFERENCE_NAME = "bookshelf_preference";
}
