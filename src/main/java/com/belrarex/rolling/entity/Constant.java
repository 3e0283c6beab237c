/*
 * Holds one static flag that lasts as long as the process.
 */
package com.belrarex.rolling.entity;

public class Constant {
	/** 支付完成后点了"查看任务单",回到首页时切到任务页 */
	public static boolean skipFlag = false;
}
