/*
 * Works out where game resource files live and hands out paths, File objects and streams for them.
 * When external storage reports mounted it uses the app's external files directory; otherwise it
 * uses the app's private internal storage. setContext must be called first, because the stored
 * Context backs every lookup. The mounted check runs again on each call, so two calls can pick
 * different places if storage state changes between them.
 */
package com.vellafen.digimon_crusader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class GameResourceHelper {

	static private Context mContext = null;

	static public void setContext(Context c) {
		mContext = c;
	}

	/**
	 * Returns null when no Context has been set or storage is not mounted; otherwise returns the
	 * external files directory with no trailing separator.
	 */
	static public String getCDCardPath() {
		if(mContext != null){
			if(isHadCDCard()){
			     return mContext.getExternalFilesDir("").getAbsolutePath();
			}
		}
		return null;
	}

	static public boolean isHadCDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	static public String getResPath(String fname) {
		String resPath = "";
		if (isHadCDCard()) {
			resPath = getCDCardPath() + File.separator + fname;
		} else {
			resPath = mContext.getFilesDir().getAbsolutePath()+File.separator+fname;
		}
		return resPath;
	}

	static public File openResourceFile(String name) {
		File file = null;
		if(isHadCDCard()){
			String resourcePath = getCDCardPath()+ "/" + name ;
			file = new File(resourcePath);
		}else{
			file = mContext.getFileStreamPath(name);
		}
		return file;
	}

	static public FileInputStream getInputStream(String name) throws FileNotFoundException {
		FileInputStream fis = null;
		if (isHadCDCard()) {
			String fullpath = getCDCardPath() + "/" + name;
			fis = new FileInputStream(fullpath);
		} else {
			fis = mContext.openFileInput(name);
		}
		return fis;
	}

	/**
	 * In both branches, opening an existing name replaces its contents rather than appending to
	 * it.
	 */
	public static FileOutputStream getOutputStream(String name) throws FileNotFoundException {
		FileOutputStream fos = null;
		if (isHadCDCard()) {
			String fullpath = getCDCardPath() + "/" + name;
			fos = new FileOutputStream(fullpath);
		} else {
			fos = mContext.openFileOutput(name, Context.MODE_PRIVATE);
		}
		return fos;
	}

}
