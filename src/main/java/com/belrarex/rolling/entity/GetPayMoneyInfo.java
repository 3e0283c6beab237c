/*
 * Gson target for the income and expense list. Each Data row carries one entry's type, amount and
 * time plus CZJE, XFJE, TKJE, YE and PageTotal, all as strings. Field names are the JSON keys Gson
 * matches.
 */
package com.belrarex.rolling.entity;

import java.util.List;

/** 收支明细,每行都带着合计 */
public class GetPayMoneyInfo {
	private List<GetPayMoneyInfo2> Data;

	public List<GetPayMoneyInfo2> getData() {
		return Data;
	}

	public static class GetPayMoneyInfo2 {
		private String OrderType, OrderMoney, OrderTime, CZJE, XFJE, TKJE, YE, PageTotal;

		public String getOrderType() {
			return OrderType;
		}

		public String getOrderMoney() {
			return OrderMoney;
		}

		public String getOrderTime() {
			return OrderTime;
		}

		public String getCZJE() {
			return CZJE;
		}

		public String getXFJE() {
			return XFJE;
		}

		public String getTKJE() {
			return TKJE;
		}

		public String getYE() {
			return YE;
		}

		public String getPageTotal() {
			return PageTotal;
		}
	}
}
