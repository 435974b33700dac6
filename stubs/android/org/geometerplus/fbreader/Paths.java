// Stand-in for the e-book reader's path settings: the two paths the app sets.
package org.geometerplus.fbreader;

public class Paths {
	public static String AppWorkPath;
	public static String BookPath;
}
