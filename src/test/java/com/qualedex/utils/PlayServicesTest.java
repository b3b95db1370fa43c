package com.qualedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvavan.fattoria.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGame.class)
public class PlayServicesTest {
	@Rule
	public TemporaryFolder packs = new TemporaryFolder();
	private ActivityController<MainActivity> controller;

	@Before
	public void launch() {
		ShadowGame.answers.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		System.setProperty("assetpacks.dir", packs.getRoot().getPath());
	}

	@After
	public void noPacks() {
		System.clearProperty("assetpacks.dir");
	}

	@Test
	public void reviewFlowIsLaunchedWithTheReviewInfoItGot() {
		BaseMainActivity.startReviewManager();

		assertEquals(2, ShadowLog.getLogsForTag("ReviewManager").size());
		String requested = ShadowLog.getLogsForTag("ReviewManager").get(0).msg;
		String launched = ShadowLog.getLogsForTag("ReviewManager").get(1).msg;
		assertEquals(requested.replace("requestReviewFlow", "launchReviewFlow"), launched);
	}

	@Test
	public void assetPacksAreFetchedAndLocatedWhileTheGameRuns() throws Exception {
		File assets = new File(packs.newFolder("asset_farm"), "assets");
		assertTrue(assets.mkdir());
		Files.write(new File(assets, "cow.png").toPath(), new byte[]{1, 2, 3});
		BaseMainActivity.initializeAssetPackManager();

		assertEquals(assets.getPath(), BaseMainActivity.getAbsoluteAssetPath("asset_farm", ""));
		assertEquals("", BaseMainActivity.getAbsoluteAssetPath("asset_barn", ""));
		assertTrue(BaseMainActivity.downloadAssetPack("farm", false));
		assertFalse(BaseMainActivity.downloadAssetPack("barn", false));

		assertFalse(BaseMainActivity.downloadAssetPack("farm", true));
		BaseMainActivity.downloadAssetPack("barn", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("7,0,farm", "7,1,-2"), ShadowGame.answers);

		// no answers while the game is paused
		ShadowGame.answers.clear();
		controller.pause();
		BaseMainActivity.downloadAssetPack("farm", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.emptyList(), ShadowGame.answers);

		controller.resume();
		BaseMainActivity.downloadAssetPack("farm", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("7,0,farm"), ShadowGame.answers);
	}
}
