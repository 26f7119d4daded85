/*
 * Builds file-system paths from slash-separated pieces, converting each slash to the platform
 * separator. It also moves a file path from one root folder onto another. The VirtualFile
 * overloads pass the file's presentable URL text to the string version.
 */
package com.prirotro.eadp.sqlhelper.utils;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class URLUtil {

	public static String appendFolder(String base, String... folder) {
		base = base.replace("/", File.separator);
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		StringBuffer stringBuffer = new StringBuffer(base);
		for (String f : folder) {
			String temp = f.replace("/", File.separator);
			stringBuffer.append(temp).append(File.separator);
		}
		// Drops the trailing separator. On Unix, ("a/b", "c", "d/e") gives "a/b/c/d/e", and with
		// no folders "a/b/" becomes "a/b".
		return stringBuffer.substring(0, stringBuffer.length() - 1);
	}

	public static String appendFile(String base, String fileName, String... folder) {
		return appendFolder(base, folder) + File.separator + fileName;
	}

	public static String convertBase(String srcFilePath, String srcBasePath, String descBasePath) {
		Integer offset = srcBasePath.length();
		// Cuts off the prefix by length alone, without checking that it matches. With source
		// "/p/src/x/A.java", base "/p/src/" and target "/q", the result is "/q/x/A.java".
		String filePath = srcFilePath.substring(offset, srcFilePath.length());
		return appendFile(descBasePath, filePath);
	}

	public static String convertBase(VirtualFile srcFile, String srcBasePath, String descBasePath) {
		return convertBase(srcFile.getPresentableUrl(), srcBasePath, descBasePath);
	}

	public static String convertBase(VirtualFile srcFile, VirtualFile srcBasePath, String descBasePath) {
		return convertBase(srcFile.getPresentableUrl(), srcBasePath.getPresentableUrl(), descBasePath);
	}

	public static String convertBase(String srcFilePath, VirtualFile srcBasePath, String descBasePath) {
		return convertBase(srcFilePath, srcBasePath.getPresentableUrl(), descBasePath);
	}
}
