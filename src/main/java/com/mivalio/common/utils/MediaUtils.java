package com.mivalio.common.utils;

public class MediaUtils {

	/**
	 * The extension of a path or url with its dot (".png"), or "" when it has none.
	 */
	public static String getUrlEndType(String path) {
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(dot);
	}
}
