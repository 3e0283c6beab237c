/*
 * Tests the personal information screens after login: the name and phone shown, the password
 * change form, and the head picture upload. The password change uses its own account from
 * register, so the PHONE account's password stays as other tests expect. The upload check picks a
 * real drawable from the source tree and waits for the server to log the picture it received.
 */
package com.belrarex.rolling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrarex.rolling.activity.ModifyLoginPasswordActivity;
import com.belrarex.rolling.activity.PersonHeadImg;
import com.belrarex.rolling.activity.PersonInformation;

import java.io.File;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PersonTest extends RollingTestBase {

	@Test
	public void showsNameAndPhoneAndOpensPasswordChangeAndHeadPicture() throws Exception {
		login(PHONE, PASS);
		PersonInformation a = Robolectric.buildActivity(PersonInformation.class).setup().get();
		assertEquals("张三", ((TextView) a.findViewById(R.id.person_info_name)).getText().toString());
		assertEquals(PHONE, ((TextView) a.findViewById(R.id.person_info_phone)).getText().toString());
		click(a, R.id.person_info_pass_layout);
		next(a, ModifyLoginPasswordActivity.class);
		click(a, R.id.person_info_img_layout);
		next(a, PersonHeadImg.class);
	}

	@Test
	public void changesTheLoginPasswordOnlyWithTheRightOldOne() throws Exception {
		// A separate account keeps PHONE's password unchanged for the other tests.
		register("13900000003", "abc123");
		login("13900000003", "abc123");
		ModifyLoginPasswordActivity a = Robolectric.buildActivity(ModifyLoginPasswordActivity.class).setup().get();
		type(a, R.id.modify_login_pass_old_pass, "abc000");
		type(a, R.id.modify_login_pass_new_pass, "xyz789");
		type(a, R.id.modify_login_pass_new_pass_2, "xyz780");
		click(a, R.id.modify_login_pass_sure);
		waitForToast("新密码与确认密码不一致");
		type(a, R.id.modify_login_pass_new_pass_2, "xyz789");
		click(a, R.id.modify_login_pass_sure);
		// Matching new passwords with a wrong old one still fail.
		waitForToast("密码修改失败");
		type(a, R.id.modify_login_pass_old_pass, "abc123");
		click(a, R.id.modify_login_pass_sure);
		waitForToast("密码修改成功");
		// Clearing the user makes login() wait for the new login instead of returning at once on
		// the old one.
		RollingApplication.setUser(null);
		login("13900000003", "xyz789");
	}

	@Test
	public void uploadsThePickedHeadPicture() throws Exception {
		login(PHONE, PASS);
		PersonHeadImg a = Robolectric.buildActivity(PersonHeadImg.class).setup().get();
		click(a, R.id.head_img_pick);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File("src/main/res/drawable/payment_method_checked.png");
		// Answers the pick intent with the file's URI, as a gallery would.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture.getAbsoluteFile())));
		assertTrue(((ImageView) a.findViewById(R.id.head_img)).getDrawable() instanceof BitmapDrawable);
		waitForToast("上传成功");
		// The server logs the upload with the phone and a number, and finding that line confirms
		// the picture arrived.
		waitForLog(Pattern.compile("HEADIMG " + PHONE + " \\d+"));
	}
}
