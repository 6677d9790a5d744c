/*
 * Keeps downloaded bytes on external storage, one file per URL, so they can be read back later
 * without a new download. addCache writes on a new background thread and returns at once, while
 * getFileDataByName reads on the caller's thread. Both turn the URL into a file name through
 * fixHttpToFileName, so a write and a later read for the same URL meet at the same file. Both do
 * nothing, or return null, when storage is not mounted or the URL gives no file name.
 */
package net.prinevan.ad.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CacheUtil {
	private static final String MENUEAD_CACHE_DIR = "/sdcard/adlayoutcache/";
	/**
	 * The image directory sits inside MENUEAD_CACHE_DIR, so the outer directory must exist before
	 * this one can be made.
	 */
	private static final String IMAGE_CACHE_DIR = "/sdcard/adlayoutcache/76811a6bc7bc5ed5/";
	
	/**
	 * Returns before anything is written, and the caller gets no word of success or failure;
	 * IOExceptions are only printed.
	 */
	public static void addCache(final String httpUrl, final byte[] fileDatas){
		new Thread(){
			@Override
			public void run() {
				boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		        if(sdCardExist){
		        	try {
		        		String fileName = fixHttpToFileName(httpUrl);
		        		// A null name means the URL has no dot after its last slash, and nothing
		        		// is cached for it.
		        		if (fileName != null && !fileName.equals("")){
		        			File rootFile = new File(MENUEAD_CACHE_DIR);
		        			if (!rootFile.exists()){
		        				// mkdir makes one level only, so the outer directory is made first
		        				// or the inner mkdir below fails.
		        				rootFile.mkdir();
		        			}
		        			File imageRootFile = new File(IMAGE_CACHE_DIR);
		        			if (!imageRootFile.exists()){
		        				imageRootFile.mkdir();
		        			}
		        			File file = new File(IMAGE_CACHE_DIR, fileName);
		        			// An older file for the same URL is removed so its bytes are fully
		        			// replaced, not mixed with the new ones.
		        			if (file.exists()){
		        				file.delete();
		        			}
		        			file.createNewFile();
		        			FileOutputStream fos = new FileOutputStream(file);
		        			try {
		        				fos.write(fileDatas);
		        			} catch (IOException e) {
		        				// A half-written file is removed so a later read does not return
		        				// truncated data as a hit.
		        				file.delete();
		        				throw e;
		        			} finally {
		        				fos.close();
		        			}
		        		}
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
			}
		}.start();
	}
	
	/**
	 * Returns null when storage is not mounted, the URL gives no file name, no file exists for it,
	 * or reading fails; otherwise the file's full contents.
	 */
	public static byte[] getFileDataByName(String httpUrl){
		byte[] fileDatas = null;
		FileInputStream fis = null;
		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
	        if(sdCardExist){
	        	String fileName = fixHttpToFileName(httpUrl);
	        	if (fileName != null && !fileName.equals("")){
	        		File file = new File(IMAGE_CACHE_DIR, fileName);
	        		if (file.exists()){
	        			fis = new FileInputStream(file);
	        			ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        			byte[] buffer = new byte[512];
	        			int readLen = 0;
	        			// Reads in 512-byte chunks until read returns -1; a read of zero bytes
	        			// just loops again.
	        			do {
	        				readLen = fis.read(buffer);
	        				if (readLen > 0){
	        					bos.write(buffer, 0, readLen);
	        				}
	        			} while (readLen != -1);
	        			fileDatas = bos.toByteArray();
	        			bos.close();
	        			fis.close();
	        		}
	        	}
	        }
		} catch (IOException e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return fileDatas;
	}

	private static String fixHttpToFileName(String httpUrl) throws UnsupportedEncodingException {
		String fileName = null;
		if (httpUrl != null){
			int suffix = httpUrl.lastIndexOf(".");
			int separtor = httpUrl.lastIndexOf("/");
			if (suffix >= 0 && separtor >= 0 && separtor <= suffix){
				// The whole URL, encoded, so two icons of one file name on other paths keep apart.
				fileName = URLEncoder.encode(httpUrl, "UTF-8");
			}
		}
		return fileName;
	}

}
