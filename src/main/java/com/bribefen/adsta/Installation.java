/*
 * Gives each installation of the app a lasting random id: the first call writes a UUID to a file
 * in the app's files directory, and later calls either read it back or return the copy cached for
 * the process.
 */
package com.bribefen.adsta;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id for this installation of the app, made on first use and kept in the app's files.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
					out.close();
				}
				RandomAccessFile in = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) in.length()];
				in.readFully(bytes);
				in.close();
				sID = new String(bytes, "UTF-8");
			} catch (IOException e) {
				// On failure sID stays null, so the next call tries again.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
