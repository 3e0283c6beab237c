/*
 * Gson target for a machine's wash modes. Each Data row holds a return flag and info, a mode code
 * and name, CconsumpPrice, IntegralPrice, and the machine's code and EquipmentAdess, all as
 * strings. Field names are the JSON keys.
 */
package com.belrarex.rolling.entity;

import java.io.Serializable;
import java.util.List;

/** 洗衣机的四种洗衣模式和价格 */
public class LaundryPriceInfo {
	private List<LaundryPriceInfo2> Data;

	public List<LaundryPriceInfo2> getData() {
		return Data;
	}

	/**
	 * Serializable with a fixed serialVersionUID, so a row can be put into an Intent or Bundle as
	 * an extra.
	 */
	public static class LaundryPriceInfo2 implements Serializable {
		private static final long serialVersionUID = 1L;
		private String ReturnFlag, ReturnInfo, OrderCode, OrderName, CconsumpPrice, IntegralPrice, EquipmentCode,
				EquipmentAdess;

		public String getReturnFlag() {
			return ReturnFlag;
		}

		public String getReturnInfo() {
			return ReturnInfo;
		}

		public String getOrderCode() {
			return OrderCode;
		}

		public String getOrderName() {
			return OrderName;
		}

		public String getCconsumpPrice() {
			return CconsumpPrice;
		}

		public String getIntegralPrice() {
			return IntegralPrice;
		}

		public String getEquipmentCode() {
			return EquipmentCode;
		}

		public String getEquipmentAdess() {
			return EquipmentAdess;
		}
	}
}
