package com.qualedex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pridaza.activity.PrintDialogActivity;
import com.ralvavan.fattoria.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGame.class, DeviceCallsTest.ShadowPrinter.class})
public class DeviceCallsTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/** Android's print framework: records the job that it is given. */
	@Implements(PrintManager.class)
	public static class ShadowPrinter {
		static String jobName;
		static PrintDocumentAdapter adapter;

		@Implementation
		protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
			jobName = printJobName;
			adapter = documentAdapter;
			return null;
		}
	}

	@Before
	public void launch() {
		ShadowGame.answers.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private Intent nextStarted() {
		return shadowOf(main).getNextStartedActivity();
	}

	private String lastAnswer() {
		return ShadowGame.answers.get(ShadowGame.answers.size() - 1);
	}

	private void install(String packageName) {
		ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	@Test
	public void cameraPermissionIsAskedThenAnswered() {
		assertFalse(BaseMainActivity.hasCameraPermission());
		assertFalse(BaseMainActivity.isCameraPermissionStatusDetermined(true));
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("6,603", lastAnswer());
		// denied without rationale: not asked again
		assertTrue(BaseMainActivity.isCameraPermissionStatusDetermined(true));
		assertSame(request, shadowOf(main).getLastRequestedPermission());

		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("6,602", lastAnswer());
		assertTrue(BaseMainActivity.hasCameraPermission());
	}

	@Test
	public void photoLibraryPermissionIsNotAskedAboveApi29() {
		assertTrue(BaseMainActivity.isPhotoLibraryPermissionStatusDetermined(true));
		assertTrue(BaseMainActivity.hasPhotoLibraryPermission());
		assertNull(shadowOf(main).getLastRequestedPermission());

		String[] photo = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		main.onRequestPermissionsResult(0, photo, new int[]{PackageManager.PERMISSION_GRANTED});
		main.onRequestPermissionsResult(0, photo, new int[]{PackageManager.PERMISSION_DENIED});
		main.onRequestPermissionsResult(0, photo, new int[0]);
		assertEquals(Arrays.asList("6,600", "6,601"), ShadowGame.answers);
	}

	@Test
	public void orientationChangeIsAnsweredOnTheNewConfiguration() {
		BaseMainActivity.changeDeviceOrientation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());

		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		controller.configurationChange(landscape);
		assertEquals(Arrays.asList("8,701"), ShadowGame.answers);
	}

	@Test
	public void linksOpenTheirPages() {
		BaseMainActivity.openURL("https://www.ralvavan.com");
		assertEquals(Uri.parse("https://www.ralvavan.com"), nextStarted().getData());
		BaseMainActivity.openReviewsPage();
		assertEquals(Uri.parse("market://details?id=com.ralvavan.fattoria"), nextStarted().getData());
		BaseMainActivity.openGameCenter();
		assertEquals(Uri.parse("market://details?id=com.ralvavan.fattoria"), nextStarted().getData());
		BaseMainActivity.openSettings();
		Intent settings = nextStarted();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals(Uri.parse("package:com.ralvavan.fattoria"), settings.getData());
	}

	@Test
	public void storeOpensAnInstalledAppWhichAnswersOpenPlus() {
		String store = "https://play.google.com/store/apps/details?id=com.ralvavan.orto";
		BaseMainActivity.openStore(store);
		assertEquals(Uri.parse(store), nextStarted().getData());

		install("com.ralvavan.orto");
		BaseMainActivity.openStore(store);
		Intent opened = nextStarted();
		assertEquals("com.ralvavan.orto", opened.getComponent().getPackageName());
		assertEquals("openPlus", opened.getStringExtra("link_type"));

		controller.newIntent(new Intent().putExtra("link_type", "other"));
		controller.newIntent(new Intent().putExtra("link_type", "openPlus"));
		assertEquals(Arrays.asList("8,702"), ShadowGame.answers);
	}

	@Test
	public void facebookSchemeNeedsTheFacebookApp() {
		BaseMainActivity.openFacebookUrlScheme("fb://page/42", "https://www.facebook.com/ralvavan");
		assertEquals(Uri.parse("https://www.facebook.com/ralvavan"), nextStarted().getData());

		install("com.facebook.katana");
		BaseMainActivity.openFacebookUrlScheme("fb://page/42", "https://www.facebook.com/ralvavan");
		assertEquals(Uri.parse("fb://page/42"), nextStarted().getData());
	}

	@Test
	public void screenshotIsSavedAsPngInPicturesRalvaVan() throws Exception {
		BaseMainActivity.takeScreenshot(new byte[2 * 2 * 4], 2, 2);

		ContentValues values = shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("\\d{8}T\\d{6}\\.png"));
		assertEquals("Pictures/RalvaVan", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
		try (InputStream in = main.getContentResolver().openInputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"))) {
			assertEquals("PNG", new String(in.readAllBytes(), 1, 3, StandardCharsets.US_ASCII));
		}
	}

	@Test
	public void paintImageIsPrintedAsOnePageNamedAfterItsFile() {
		BaseMainActivity.startPrintPaintImage(new byte[4 * 3 * 4], 48, 4, 3);
		Intent intent = nextStarted();
		File picture = new File(intent.getStringExtra("path"));
		assertEquals(PrintDialogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("image/png", intent.getType());
		assertEquals(main.getFilesDir(), picture.getParentFile());
		assertTrue(picture.getName().matches("RalvaVan_\\d{8}T\\d{6}\\.png") && picture.length() > 0);

		Robolectric.buildActivity(PrintDialogActivity.class, intent).setup();
		assertEquals(picture.getName(), ShadowPrinter.jobName);
		PrintDocumentInfo[] layout = new PrintDocumentInfo[1];
		PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
				.setResolution(new PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
		ShadowPrinter.adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
			@Override
			public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
				layout[0] = info;
			}
		}, null);
		assertEquals(picture.getName(), layout[0].getName());
		assertEquals(1, layout[0].getPageCount());
	}

	@Test
	public void pdfViewerOpensTheCopiedAssetReadOnly() throws Exception {
		BaseMainActivity.startPdfViewer("guide.pdf");
		Intent viewer = nextStarted();
		assertEquals(Uri.parse("content://com.ralvavan.fattoria.provider/guide.pdf"), viewer.getData());
		assertEquals("application/pdf", viewer.getType());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags());
		try (InputStream in = main.getContentResolver().openInputStream(viewer.getData())) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.US_ASCII).startsWith("%PDF"));
		}

		// an asset that is not there opens no viewer on an empty file
		BaseMainActivity.startPdfViewer("missing.pdf");
		assertNull(nextStarted());
	}

	@Test
	public void deviceFacts() {
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		Settings.Global.putString(main.getContentResolver(), Settings.Global.DEVICE_NAME, "Tablet di Anna");
		ShadowBuild.setManufacturer("Google");
		ShadowBuild.setModel("Pixel 8");

		assertEquals(1, BaseMainActivity.startGetConnectionStatus());
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, BaseMainActivity.startGetConnectionStatus());
		assertEquals("1.0", BaseMainActivity.startGetAppVersion());
		assertEquals("com.ralvavan.fattoria", BaseMainActivity.startGetBundleID());
		assertEquals("a1b2c3", BaseMainActivity.startGetAndroidID());
		assertEquals("Tablet di Anna", BaseMainActivity.startGetDeviceName());
		assertEquals("Google Pixel 8", BaseMainActivity.startGetDeviceModel());
		assertEquals(Build.VERSION_CODES.VANILLA_ICE_CREAM, BaseMainActivity.startGetAndroidVersion());
		// 320 x 470 pixels at 160 dpi
		assertEquals(Math.hypot(2.0, 470 / 160.0), BaseMainActivity.getScreenInches(), 1e-6);

		assertEquals("United States", BaseMainActivity.startGetCountry());
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("it");
		assertEquals("Italy", BaseMainActivity.startGetCountry());
	}

	@Test
	public void debugSoundsAndAudioDuration() {
		assertEquals("cow.mp3", BaseMainActivity.getDebugSound(0));
		assertEquals("hen.mp3", BaseMainActivity.getDebugSound(1));
		assertEquals("", BaseMainActivity.getDebugSound(2));

		ShadowMediaMetadataRetriever.addMetadata("/sdcard/Music/moo.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
		assertEquals(2.5f, BaseMainActivity.startAudioDuration("/sdcard/Music/moo.mp3"), 0f);
		assertEquals(0f, BaseMainActivity.startAudioDuration("assets/cow.mp3"), 0f);
		assertEquals(0f, BaseMainActivity.startAudioDuration("assets/missing.mp3"), 0f);
	}
}
