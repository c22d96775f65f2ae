/*
 * Static helpers for local files: closing streams, checking external storage, creating
 * directories, emptying and removing folders recursively, decoding hex text to bytes, writing
 * bytes to a file, and copying a file. The deletion helpers call each other. delFolder empties a
 * folder with delFileExceptFoler and then removes it, and delFileExceptFoler calls itself and
 * delFolder for each subfolder. Each file they delete also triggers deleletFileExceptDcim, which
 * removes a file of the same name from the DirsUtil.getSD_DOWNLOADSPhoto() folder.
 */
package com.quavemex.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.quavemex.util.constants.DirsUtil;
import com.quavemex.util.log.FileLog;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	/**
	 * 关闭流，null时不处理，关闭出错只打印
	 */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
	 * 
	 * @return
	 */
	public static boolean checkSDCard() {
		String state = android.os.Environment.getExternalStorageState();
		// Only the MEDIA_MOUNTED state counts; a read-only mount returns false.
		if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * 创建文件目录
	 * 
	 * @param filePath
	 */
	public static void createFileDirectory(String filePath) {
		File fileDir = new File(filePath);
		// 是否存在目录
		if (!fileDir.exists()) {
			// 创建目录
			fileDir.mkdirs();
		}
	}

	 public static  void delFolder(String folderPath,Context context) {
		    delFileExceptFoler(folderPath,context); //删除完里面所有内容
		    String filePath = folderPath.toString();
		    java.io.File myFilePath = new java.io.File(filePath);
		    // File.delete removes a folder only when it is empty, so this step depends on the call
		    // above having cleared it; its result is ignored.
		    myFilePath.delete(); //删除空文件夹

		}
	 
	 // 从十六进制字符串到字节数组转换
	    public static byte[] HexString2Bytes(String src) {
	        // Each pair of characters becomes one byte, and an odd final character is dropped. A
	        // non-hex character makes Byte.decode throw NumberFormatException.
	        byte[] ret = new byte[src.length() / 2];
	        byte[] tmp = src.getBytes();
	        for (int i = 0; i < src.length() / 2; i++) {
	            ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
	        }
	        return ret;
	    }

	    private static byte uniteBytes(byte src0, byte src1) {
	        // Parses each character as one hex digit, shifts the first into the high four bits and
	        // ORs in the second. For "A5", A is 10, which shifts to 0xA0, and OR 5 gives 0xA5.
	        byte _b0 = Byte.decode("0x" + new String(new byte[]{src0}))
	                .byteValue();
	        _b0 = (byte) (_b0 << 4);
	        byte _b1 = Byte.decode("0x" + new String(new byte[]{src1}))
	                .byteValue();
	        return (byte) (_b0 | _b1);
	    }
	    // 从字节数组到字符文件转换
	    public static File getFileFromBytes(byte[] b, String outputFile) {
	        File ret = null;
	        BufferedOutputStream stream = null;
	    	try {
	    		// ret is set before the stream opens, so a failed write still returns the File;
	    		// only a failure on this line, such as a null path, returns null.
	    		ret = new File(outputFile);
				FileOutputStream fstream = new FileOutputStream(ret);
				stream = new BufferedOutputStream(fstream);
				stream.write(b);
			} catch (Exception e) {
				FileLog.fLogException(e);
			}
	    	finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						FileLog.fLogException(e);
					}
				}
			}
	        return ret;
	    }
    // 删除目录下除name以外的文件和子目录
	public static boolean delFileExceptFolerExtends(String path, Activity activity,String name) {
		boolean flag = false;
		// The trailing slash added here means the later File.separator check on Android always
		// takes the first branch.
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();// 查询文件夹下所有文件和文件夹
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// Only an entry whose name matches name exactly is skipped, and only at this top
			// level, since the recursion goes through delFileExceptFoler. A null name skips
			// nothing.
			if (name != null) {
				if (name.equals(tempList[i])) {
					continue;
				}
			}
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
				deleletFileExceptDcim(DirsUtil.getSD_DOWNLOADSPhoto(), tempList[i], activity);
			}
			// The method returns true only when at least one subfolder was found; a folder holding
			// only files gives false.
			if (temp.isDirectory()) {
				// delFolder empties this same subfolder again before removing it, so that second
				// pass finds it already empty.
				delFileExceptFoler(path + tempList[i], activity);// 先删除文件夹里面的文件
				delFolder(path + tempList[i],activity); // 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}
	// 删除指定目录下名为fileName的文件
	public static boolean deleletFileExceptDcim(String path, String fileName, Context context) {
		// Returns false in every case, whether or not a file was deleted; a missing path or one
		// that is not a folder does nothing.
		boolean flag = false;
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String fileStr = null;
		if (path.endsWith(File.separator)) {
			fileStr = path + fileName;
		} else {
			fileStr = path + File.separator + fileName;
		}
		File temp = new File(fileStr);
		if (temp.isFile()) {
			temp.delete();
		}
		return flag;
	}

	public static boolean delFileExceptFoler(String path,Context context) {
		boolean flag = false;
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		String[] tempList = file.list();// 查询文件夹下所有文件和文件夹
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
				deleletFileExceptDcim(DirsUtil.getSD_DOWNLOADSPhoto(), tempList[i], context);
			}
			if (temp.isDirectory()) {
				delFileExceptFoler(path + tempList[i],context);// 先删除文件夹里面的文件
				delFolder(path + tempList[i], context); // 再删除空文件夹
				flag = true;
			}
		}
		return flag;
	}
	/**
	 * Copies in 1024-byte chunks, replacing any file at newPath. It returns false when oldPath
	 * does not exist or any exception is thrown, and true otherwise.
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		boolean isok = true;
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				fs.flush();
				fs.close();
				inStream.close();
			} else {
				isok = false;
			}
		} catch (Exception e) {
			isok = false;
		}
		return isok;
	}
}
