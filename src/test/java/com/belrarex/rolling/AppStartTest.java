/*
 * Drives MainActivity under Robolectric against the server started by RollingTestBase, which
 * offers version 2 and serves UPDATE_FILE. The first test checks that the pager opens on its
 * second page, stays in step with the tab bar, and finishes only on the second back press. The
 * other tests check that the update panel appears, downloads the file, reports a failed download
 * and can be dismissed. They also check that an installed version equal to the offered one shows
 * no panel.
 */
package com.belrarex.rolling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabWidget;

import com.belrarex.rolling.activity.MainActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends RollingTestBase {

	/**
	 * setup() runs create, start and resume, so the tabs and the version check are under way when
	 * this returns.
	 */
	private MainActivity start() throws Exception {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void opensOnTheLaundryTabAndSwitchesTabsAndExitsOnSecondBack() throws Exception {
		MainActivity a = start();
		assertTrue(RuntimeEnvironment.getApplication() instanceof RollingApplication);
		ViewPager pager = (ViewPager) a.findViewById(R.id.main_vpager);
		TabWidget tab = (TabWidget) a.findViewById(R.id.activity_main_tab);
		assertEquals(4, pager.getAdapter().getCount());
		// The pager opens on index 1, not 0.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tab.getChildAt(1).isSelected());

		tab.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertTrue(tab.getChildAt(3).isSelected());
		pager.setCurrentItem(0);
		assertTrue(tab.getChildAt(0).isSelected());

		a.onBackPressed();
		// The first back press only shows a toast, and the expected text ends with a space.
		assertEquals("再按一次退出程序 ", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void newerVersionShowsTheUpdatePanelAndDownloadsWithoutInstallingAnUnsignedFile() throws Exception {
		MainActivity a = start();
		View panel = a.findViewById(R.id.app_dialog_layout);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("版本2", ((android.widget.TextView) a.findViewById(R.id.app_dialog_content)).getText().toString());

		a.findViewById(R.id.app_dialog_sure).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.app_dialog_load_layout).getVisibility());
		File saved = new File(a.getExternalFilesDir(null), UPDATE_FILE.getName());
		// The panel hides once the download ends, and the saved copy must match UPDATE_FILE byte
		// for byte.
		waitFor(() -> panel.getVisibility() == View.GONE);
		assertTrue(Arrays.equals(java.nio.file.Files.readAllBytes(UPDATE_FILE.toPath()),
				java.nio.file.Files.readAllBytes(saved.toPath())));
		// startServer writes plain text into UPDATE_FILE rather than a package, so no activity is
		// expected to start after the download.
		assertNull("not signed like this app: no installer", shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aFailedDownloadSaysSo() throws Exception {
		MainActivity a = start();
		waitFor(() -> a.findViewById(R.id.app_dialog_layout).getVisibility() == View.VISIBLE);
		File moved = new File(UPDATE_FILE.getPath() + ".away");
		// With the file moved away, the server cannot send it, so the download fails. The finally
		// block puts it back for later tests.
		assertTrue(UPDATE_FILE.renameTo(moved));
		try {
			a.findViewById(R.id.app_dialog_sure).performClick();
			waitForToast("下载失败");
		} finally {
			moved.renameTo(UPDATE_FILE);
		}
	}

	@Test
	public void cancelHidesThePanelAndTheSameVersionShowsNone() throws Exception {
		MainActivity a = start();
		View panel = a.findViewById(R.id.app_dialog_layout);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		a.findViewById(R.id.app_dialog_cancle).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		PackageInfo info = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
		// Makes the installed version equal to the offered version 2, so the second start must
		// show no panel.
		info.versionCode = 2;
		MainActivity same = start();
		// Waits for a second log line mentioning VersionCode, so the second activity's check has
		// run before its panel is examined.
		waitFor(() -> ShadowLog.getLogsForTag("com.belrarex.rolling").stream()
				.filter(l -> l.msg.contains("VersionCode")).count() == 2);
		assertEquals(View.GONE, same.findViewById(R.id.app_dialog_layout).getVisibility());
	}
}
