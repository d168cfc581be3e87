/*
 * Holds the download directory suffix and a user-agent string, both built once at class load from
 * the environment and build fields.
 */
package com.zalveno.download.tools;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

public class Constants {

	public static final String downloadDirectorySuffix = "/" + Environment.DIRECTORY_DOWNLOADS;

	public static final String userAgent = getUserAgent();

	private static String getUserAgent(){
		StringBuilder builder = new StringBuilder();
		String release = Build.VERSION.RELEASE;
		// contactEmpty and buildEmpty are true when the value is non-empty, and the model is added
		// only when the codename is REL. For example, release 9, model X and ID Q1 give
		// "AndoridDownload/9 (Linux; U; Android 9; X Build/Q1)".
		boolean contactEmpty = !TextUtils.isEmpty(release);
		boolean buildEmpty = !TextUtils.isEmpty(Build.ID);
		boolean model = "REL".equals(Build.VERSION.CODENAME) && !TextUtils.isEmpty(Build.MODEL);
		builder.append("AndoridDownload");
		if(contactEmpty){
			builder.append("/");
			builder.append(release);
		}
		builder.append(" (Linux; U; Android");
		if(contactEmpty){
			builder.append(" ");
			builder.append(release);
		}
		if(model || buildEmpty){
			builder.append(";");
			if(model){
				builder.append(" ");
				builder.append(Build.MODEL);
			}
			if(buildEmpty) {
				builder.append(" Build/");
				builder.append(Build.ID);
			}
		}
		builder.append(")");
		return builder.toString();
		
	}
	
}
