/*
 * Gson target for refund records. Field names are the JSON keys, and values stay as strings
 * because RefundRecordAdapter displays them directly.
 */
package com.belrarex.rolling.entity;

import java.io.Serializable;
import java.util.List;

/** 退款记录 */
public class RefundRecordInfo {
	private List<RefundRecordInfo2> Data;

	public List<RefundRecordInfo2> getData() {
		return Data;
	}

	/**
	 * Serializable with a fixed serialVersionUID, so a row can travel as an Intent or Bundle
	 * extra; RefundRecordAdapter turns RefundType into status text.
	 */
	public static class RefundRecordInfo2 implements Serializable {
		private static final long serialVersionUID = 1L;
		/** RefundType: A审核中, B审核通过, C审核未通过 */
		private String RefundNo, RefundMoney, RefundJETypeZ, RefundDay, RefundType, HandleTime, RefuseReason, PageTotal;

		public String getRefundNo() {
			return RefundNo;
		}

		public String getRefundMoney() {
			return RefundMoney;
		}

		public String getRefundJETypeZ() {
			return RefundJETypeZ;
		}

		public String getRefundDay() {
			return RefundDay;
		}

		public String getRefundType() {
			return RefundType;
		}

		public String getHandleTime() {
			return HandleTime;
		}

		public String getRefuseReason() {
			return RefuseReason;
		}

		public String getPageTotal() {
			return PageTotal;
		}
	}
}
