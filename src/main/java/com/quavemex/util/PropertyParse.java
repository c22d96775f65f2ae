/*
 * Reads one value from config.properties and loads the file again on every call. parse(key) finds
 * the file as the classpath resource /assets/config.properties, while the Context overloads open
 * it through the app's AssetManager.
 */
package com.quavemex.util;

import android.content.Context;

import com.quavemex.util.constants.DirsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyParse {

	public static String parse(String key){
		String value = null;
		InputStream is = null;
		try {
			  Properties pro = new Properties();
			  is = DirsUtil.class.getResourceAsStream("/assets/config.properties");
			  pro.load(is);
			  // A missing key gives null. On an IOException the error is printed and null is
			  // returned too.
			  value = pro.getProperty(key);
			  return value ;
			  } catch (IOException e) {
			  e.printStackTrace();
		} finally {
			FileUtils.close(is);
		}
		return value ;
	}
	
	public static String parse(Context context,String key){
		String value = null;
		InputStream is = null;
		try {
			Properties pro = new Properties();
			is = context.getAssets().open("config.properties");
			pro.load(is);
			value = pro.getProperty(key);
			return value;
		}
		catch(IOException e){
			e.printStackTrace();	
		} finally {
			FileUtils.close(is);
		}
		return value ;
	}
	
	public static int parseInt(Context context,String key){

		// 1 is the fallback when the file cannot be read, when the key is missing
		// (Integer.parseInt(null) throws), or when the value is not a decimal int.
		int value = 1;
		InputStream is = null;
		try {
			Properties pro = new Properties();
			is = context.getAssets().open("config.properties");
			pro.load(is);
			String temp = pro.getProperty(key);

			value = Integer.parseInt(temp);
		}catch(Exception e){
			e.printStackTrace();	
		} finally {
			FileUtils.close(is);
		}
		return value ;
	}

}
