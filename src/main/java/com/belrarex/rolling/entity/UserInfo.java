/*
 * Gson target for login and registration replies; RollingApplication keeps only the first Data row
 * as the current user, and screens put its LoginName into their requests.
 */
package com.belrarex.rolling.entity;

import java.util.List;

/** 登录、注册的返回 */
public class UserInfo {
	private List<UserInfo2> Data;

	public List<UserInfo2> getData() {
		return Data;
	}

	public static class UserInfo2 {
		private String Flag, Info, UserID, LoginName, ChinaName, Mobile;

		public String getFlag() {
			return Flag;
		}

		public String getInfo() {
			return Info;
		}

		public String getUserID() {
			return UserID;
		}

		public String getLoginName() {
			return LoginName;
		}

		public String getChinaName() {
			return ChinaName;
		}

		public String getMobile() {
			return Mobile;
		}
	}
}
