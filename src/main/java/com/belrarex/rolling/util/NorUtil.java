/*
 * Reads the app's version code, downloads a file over HTTP into the app's external files
 * directory, and hands a downloaded file to the package installer. downLoadFile returns null on
 * any failure, and openFile treats null as a failed download and shows a toast. The result of
 * downLoadFile can therefore go straight into openFile.
 */
package com.belrarex.rolling.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NorUtil {

	/** 本应用的版本号 */
	public static int getVersionCode(Context context) {
		try {
			// Any failure, such as the package not being found, is logged and reported as 0, which
			// is lower than any positive version code.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			LogUtil.d("e===" + e.getMessage());
			return 0;
		}
	}

	/** 下载文件到应用的存储目录,失败返回null */
	public static File downLoadFile(String url, Context context) {
		// The file takes its name from the last path segment of the URL. For example, a URL ending
		// in /files/rolling-2.apk is saved as rolling-2.apk.
		File file = new File(context.getExternalFilesDir(null), url.substring(url.lastIndexOf('/') + 1));
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(20000);
			con.setReadTimeout(40000);
			// Any status other than 200 returns null before the target file is opened for writing.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			LogUtil.d("e===" + e.getMessage());
			// Removes a partly written file, so a failed download leaves nothing behind under that
			// name.
			file.delete();
			return null;
		}
	}

	/** 打开安装程序安装下载的文件;文件为null时提示下载失败 */
	public static void openFile(File file, Context context) {
		if (file == null) {
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets this start an activity from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
