/*
 * Selector values that GetData.getListBookData switches on to pick a list URL template.
 */
package com.callera.config;

public class URLModel {
	//列出书籍地址参数取值
	public static final int LIST_BY_ALBUMID = 0;
	public static final int LIST_BY_AUTHORID = 1;
	public static final int LIST_BY_CLASSID = 2;
}
