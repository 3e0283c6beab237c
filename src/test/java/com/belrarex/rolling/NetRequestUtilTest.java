/*
 * Checks that the three NetRequestUtil request methods and uploadFile each send a command to the
 * server. Each must post the answer to the given handler under the caller's message type. Known
 * commands return JSON. An unknown command gives an empty answer from the three request methods,
 * while uploadFile reports its own failure text.
 */
package com.belrarex.rolling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrarex.rolling.util.NetRequestUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class NetRequestUtilTest extends RollingTestBase {

	private interface Call {
		void send(ArrayList<String> params, Handler handler, int type);
	}

	private static String answer(Call call, String command) throws Exception {
		final Message[] answer = new Message[1];
		call.send(new ArrayList<String>(Arrays.asList(command)), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the handled one after
				// handleMessage returns.
				answer[0] = Message.obtain(msg);
			}
		}, 7);
		waitFor(() -> answer[0] != null);
		// The type 7 passed to send must come back as msg.what.
		assertEquals(7, answer[0].what);
		return (String) answer[0].obj;
	}

	@Test
	public void eachCallReachesTheServiceAndHandsOnItsAnswerOrItsFailure() throws Exception {
		for (Call call : new Call[] { NetRequestUtil::getNetResult, NetRequestUtil::getCodeResult,
				NetRequestUtil::getNetDoResult }) {
			assertTrue(answer(call, "API|EndMoney|1").matches("\\{\"Data\":\\[\\{\"EndMoney\":\"[\\d.]+\",\"EndIntegral\":\"\\d+\"}]}"));
			assertEquals("", answer(call, "API|NoSuchCommand"));
		}
		assertEquals("{\"Data\":[{\"Flag\":\"1\",\"Info\":\"图片数据无效\"}]}",
				answer(NetRequestUtil::uploadFile, "API|UploadHeadImg|" + PHONE + "|"));
		assertEquals("上传图片失败=unknown command: NoSuchCommand", answer(NetRequestUtil::uploadFile, "API|NoSuchCommand"));
	}
}
