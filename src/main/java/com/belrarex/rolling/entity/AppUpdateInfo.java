/*
 * Gson target for the update reply. Each Data row holds the version code, update text, download
 * URL and app name, all as strings. Field names match the JSON keys, so renaming one stops it
 * being filled.
 */
package com.belrarex.rolling.entity;

import java.util.List;

/** 版本更新信息 */
public class AppUpdateInfo {
	private List<AppUpdateInfo2> Data;

	public List<AppUpdateInfo2> getData() {
		return Data;
	}

	public static class AppUpdateInfo2 {
		private String VersionCode, UpdateContent, AppDownloadUrl, AppName;

		public String getVersionCode() {
			return VersionCode;
		}

		public String getUpdateContent() {
			return UpdateContent;
		}

		public String getAppDownloadUrl() {
			return AppDownloadUrl;
		}

		public String getAppName() {
			return AppName;
		}
	}
}
