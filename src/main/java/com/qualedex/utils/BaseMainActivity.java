package com.qualedex.utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.amplitude.api.Amplitude;
import com.amplitude.api.TrackingOptions;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.pridaza.activity.PrintDialogActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMainActivity extends UtilActivity {
	public static final String TAG = "BaseMainActivity";
	public static final boolean DEBUG_BASEMAINACTIVITY = false;
	
	private static  BaseMainActivity thisStaticPointer;
	private static Context myAppContext;

	private static boolean requestChangeOrientation = false;
    private static boolean waitForWifiConfirmationShown = false;
	private static boolean isAmplitudeInitialized = false;

    private static boolean isUsingAssetPacks = false;
    private static AssetPackManager assetPackManager;
	private static AssetPackStateUpdateListener assetPackStateUpdateListener;
	private static String[] currentAppProviders = {};

	protected static void logDebug(String componentTag, String message) {
		if (DEBUG_BASEMAINACTIVITY) {
			Log.d(TAG + " - " + componentTag, message);
		}
	}
    private static void logInfo(String componentTag, String message) {
        if (DEBUG_BASEMAINACTIVITY) {
            Log.i(TAG + " - " + componentTag, message);
        }
    }
    private static void logWarn(String componentTag, String message, Throwable throwable) {
        if (DEBUG_BASEMAINACTIVITY) {
            Log.w(TAG + " - " + componentTag, message, throwable);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        thisStaticPointer = this;
        myAppContext = this.getApplicationContext();
		Resources res = getResources();
		if(ConfigUtils.APP_GROUP_PROVIDER.equals("RalvaVanPlus")) {
			currentAppProviders = res.getStringArray(R.array.ralvavan_plus_provider);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(isUsingAssetPacks)
			assetPackManager.unregisterListener(assetPackStateUpdateListener);

		if (NativeUtilsSocial.facebookAppStarted){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			NativeUtilsSocial.facebookAppStarted = false;
		}
	}
	
	@Override
	public void onResume() {
		if(isUsingAssetPacks)
			assetPackManager.registerListener(assetPackStateUpdateListener);
		super.onResume();
		logDebug("@@@", "@@@ ON_RESUME");
	}
	
	@Override
	protected void onDestroy() {
		logDebug("@@@", "on Destroy");
		super.onDestroy();
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
        	String link_type = intent.getStringExtra("link_type");
			if (link_type != null) {
				if (link_type.equals("openPlus")){
					UtilActivity.sendNativeResponseOnOpenGLThread(8, 702);
				}
			}
		}
    }
	
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
    }
	
	@Override
    protected void onRestart() {
        super.onRestart();
    }
    
	@Override
    protected void onStart() {
        super.onStart();
    }
    
	@Override
    protected void onStop() {
        super.onStop();        
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			// versionSDK < 23: do nothing!
			return;
		}
		if (grantResults.length <= 0) {
			// If request is cancelled, the result arrays are empty.
			// do nothing!
			return;
		}
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    PermissionRequestCode requestCodePermission = PermissionRequestCode.values()[requestCode];// request code is the enum ordinal
	    logDebug("Permission", "Request Code: " + requestCodePermission + " Permission: " + permissions[0] + " was " + grantResults[0]);
	    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    	switch (requestCodePermission){
	    		case photo_write_external:{
	    			UtilActivity.sendNativeResponseOnOpenGLThread(6, 600);
	    			break;
	    		}
	    		case camera:{
	    			UtilActivity.sendNativeResponseOnOpenGLThread(6, 602);
	    			break;
	    		}
	    		//no default!
	    	}
	    }
	    else {
	    	boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
	    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(thisStaticPointer).edit();
	    	switch (requestCodePermission){
	    		case photo_write_external:{
	    			editor.putBoolean("PERMISSION_PHOTO_RATIONALE", showRationale);
	    			// synchronous commit, the value is saved before sending native response 601
	    			editor.commit();
			    	UtilActivity.sendNativeResponseOnOpenGLThread(6, 601);
	    			break;
	    		}
	    		case camera:{
	    			editor.putBoolean("PERMISSION_CAMERA_RATIONALE", showRationale);
	    			editor.apply();
	    			UtilActivity.sendNativeResponseOnOpenGLThread(6, 603);
	    			break;
	    		}
	    		//no default!
	    	}
	    }
	}
	
	private enum PermissionRequestCode{
		photo_write_external,
		camera,
	}
	private boolean isPermissionStatusDetermined(String permissionNative, PermissionRequestCode requestCode, boolean shouldRatBeShown) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			// versionSDK < 23
			// on sdk < 23 permissions are set at install time,
			// (auto-granted or auto-denied and Cocos just detect it)
			logDebug("Permission", "Permission is granted");
	        return true;
		}
		// photo library permission is not requested above API 29
		if(requestCode == PermissionRequestCode.photo_write_external &&
				Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			return true;
		}

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(thisStaticPointer);

		boolean showRationale;
		switch (requestCode) {
			case photo_write_external: {
				// if never asked, this is true
				showRationale = sharedPrefs.getBoolean("PERMISSION_PHOTO_RATIONALE", true);
				break;
			}
			case camera:{
				// if never asked, this is true
				showRationale = sharedPrefs.getBoolean("PERMISSION_CAMERA_RATIONALE", true);
				break;
			}
			default:{
				showRationale = true;
				break;
			}
		}
		if( ContextCompat.checkSelfPermission(thisStaticPointer, permissionNative) == PackageManager.PERMISSION_DENIED && showRationale){
			logDebug("Permission", "Permission is revoked");
			if (shouldRatBeShown) {
				ActivityCompat.requestPermissions(thisStaticPointer, new String[]{permissionNative}, requestCode.ordinal());
			}
			return false;
		}
		else {
			logDebug("Permission", "Permission is granted");
			return true;
		}
	}
	
	private boolean hasPermission(String permissionNative, PermissionRequestCode requestCode) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			// versionSDK < 23
			// on sdk < 23 permissions are set at install time,
			// (auto-granted or auto-denied and Cocos just detect it)
			logDebug("Permission", "Permission is granted");
	        return true;
		}
		// photo library permission is not requested above API 29
		if(requestCode == PermissionRequestCode.photo_write_external &&
				Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			return true;
		}
		if( ContextCompat.checkSelfPermission(thisStaticPointer, permissionNative) == PackageManager.PERMISSION_GRANTED){
			logDebug("Permission", "Permission is granted");
			return true;
		}
		else {
			logDebug("Permission", "Permission is revoked");
			return false;
		}
	}

	public static boolean isPhotoLibraryPermissionStatusDetermined(boolean shouldRatBeShown){
		return thisStaticPointer.isPermissionStatusDetermined(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.photo_write_external, shouldRatBeShown);
	}
	public static boolean isCameraPermissionStatusDetermined(boolean shouldRatBeShown){
		return thisStaticPointer.isPermissionStatusDetermined(Manifest.permission.CAMERA, PermissionRequestCode.camera, shouldRatBeShown);
	}
	public static boolean hasPhotoLibraryPermission(){
		return thisStaticPointer.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.photo_write_external);
	}
	public static boolean hasCameraPermission(){
		return thisStaticPointer.hasPermission(Manifest.permission.CAMERA, PermissionRequestCode.camera);
	}

	public static void changeDeviceOrientation(){
		requestChangeOrientation = true;
		if (thisStaticPointer.getGLSurfaceView().getRootView().getWidth() > thisStaticPointer.getGLSurfaceView().getRootView().getHeight()){
			thisStaticPointer.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else {
			thisStaticPointer.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if (requestChangeOrientation){
			UtilActivity.sendNativeResponseOnOpenGLThread(8, 701);
			requestChangeOrientation = false;
		}
	}
	
	public static void openURL(String url){
		logDebug("BRIDGE", "Arrivato a openURL, url: " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		thisStaticPointer.startActivity(intent);
	}

	public static void openStore(String url){
		logDebug("BRIDGE", "Arrivato a openStore, url: " + url);
		String app = url.substring(url.lastIndexOf("?id=")+4);
		if (isAppInstalled(app) == true) {
			Intent intent = thisStaticPointer.getPackageManager().getLaunchIntentForPackage(app);
			intent.putExtra("link_type","openPlus");
			thisStaticPointer.startActivity(intent);
		} else {
			//open the store page
			openURL(url);
		}
	}

    private static boolean isAppInstalled(String appName) {
		int lastIndexOfIdTag = appName.lastIndexOf("?id=");
		if(lastIndexOfIdTag>=0)
			appName = appName.substring(lastIndexOfIdTag+4);
        PackageManager packageManager = thisStaticPointer.getPackageManager();
        boolean appInstalled = false;
        try {
            packageManager.getPackageInfo(appName, 0);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled =  false;
        }
        return appInstalled;
    }

    public static void openFacebookUrlScheme(String value, String escaped){
        logDebug("BRIDGE", "Arrivato a openFacebookUrlScheme, scheme: " + value + " - url: " + escaped);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if(NativeUtilsSocial.facebookAppExist()) {
            intent.setData(Uri.parse(value));
        }
        else {
            intent.setData(Uri.parse(escaped));
        }
        thisStaticPointer.startActivity(intent);
    }

    public static void openReviewsPage(){
		logDebug("BRIDGE", "Arrivato a openReviewsPage");
		Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = "market://details?id=" + thisStaticPointer.getPackageName();
        if(thisStaticPointer.getPackageName().contains("amazon")) {
            url = "amzn://apps/android?p=" + thisStaticPointer.getPackageName();
        }
		intent.setData(Uri.parse(url));
		thisStaticPointer.startActivity(intent);
	}

	public static void startReviewManager() {
		ReviewManager manager = ReviewManagerFactory.create(thisStaticPointer);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			try {
				if (task.isSuccessful()) {
					// We got the ReviewInfo object
					ReviewInfo reviewInfo = task.getResult();
					manager.launchReviewFlow(thisStaticPointer, reviewInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}
	
	public static void openSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", thisStaticPointer.getPackageName(), null);
		intent.setData(uri);
		thisStaticPointer.startActivity(intent);
	}
	
	public static void takeScreenshot(byte[] imageData, int width, int height){
		logDebug("BRIDGE", "Arrivato a takeScreenshot, width: " + width + " height: " + height);
		
	    Calendar gc = new GregorianCalendar();
	    String date = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(gc.getTime());
		File image;
		OutputStream fOutputStream = null;
		Uri fileUri = null;

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/RalvaVan");

			image = new File(path, date + ".png");

			try {
				// Create the storage directory if it does not exist
				path.mkdirs();
				fOutputStream = new FileOutputStream(image);
			} catch (IOException e) {
				logWarn("ExternalStorage", "Error writing " + image, e);
			}
		}
		else {
			ContentResolver resolver = myAppContext.getContentResolver();
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, date + ".png");
				contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
				contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/RalvaVan");
				fileUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				fOutputStream = resolver.openOutputStream(fileUri);
			} catch (IOException e) {
				logWarn("ExternalStorage", "Error writing file", e);
				// delete the content entry, if it was created during the failed process
				if (fileUri != null) {
					resolver.delete(fileUri, null, null);
				}
			}

			image = null;
		}

	    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imageData));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		byte[] bitmapdata = bos.toByteArray();

		if (fOutputStream != null) {
			try (OutputStream outputStream = fOutputStream) {
				outputStream.write(bitmapdata);
			} catch (IOException e) {
				logWarn("ExternalStorage", "Error writing image to output stream ", e);
				// delete the partly written image
				if (fileUri != null) {
					myAppContext.getContentResolver().delete(fileUri, null, null);
				} else {
					image.delete();
				}
			}
		}

		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			MediaScannerConnection.scanFile(myAppContext,
					new String[]{image.toString()}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							logInfo("ExternalStorage", "Scanned " + path + ":");
							logInfo("ExternalStorage", "-> uri=" + uri);
						}
					});
		}
	}

	public static int startGetConnectionStatus(){
		int connected = 0;
		try{
			ConnectivityManager cm = (ConnectivityManager) myAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				connected = 1;
			}  
		} catch (Exception e) { 
			e.printStackTrace();
		}
		logDebug("BRIDGE", "Connection Status: " + connected);
		return connected;
	}
	
	public static void startPrintPaintImage(byte[] imageData, int imagedataLength, int width, int height){
		logDebug("BRIDGE", "Arrivato a startPrintPaintImage, size: " + imagedataLength + " width: " + width + " height: " + height);
		
		Calendar gc = new GregorianCalendar();
		String date = new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(gc.getTime());
		File file = new File(thisStaticPointer.getFilesDir(), "RalvaVan" + "_" + date + ".png");
		
		try {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imageData));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
 		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
 		byte[] bitmapdata = bos.toByteArray();
        try (OutputStream fos = new FileOutputStream(file)) {
		fos.write(bitmapdata);
        }
        
        Uri printUri = Uri.fromFile(file);
        
        Intent printIntent = new Intent(myAppContext, PrintDialogActivity.class);
        printIntent.setDataAndType(printUri, "image/png");
        printIntent.putExtra("title", file.getName());
        printIntent.putExtra("path", file.getPath());
        thisStaticPointer.startActivity(printIntent);
		} catch (IOException e) {
			logWarn("ExternalStorage", "Error writing " + file, e);
		}
	}
	
	public static void startPdfViewer(String pdfFile){
		logDebug("BRIDGE", "Arrivato a startPdfViewer, fileName: " + pdfFile);
		try {
        File file = null;
        
        // Prendi il file pdf nella cartella myAppContext.getFilesDir() con lo stesso nome
        myAppContext.getFilesDir().mkdirs();
        file = new File(myAppContext.getFilesDir(), pdfFile);
        
        try (InputStream is = myAppContext.getAssets().open(pdfFile);
			FileOutputStream fos = new FileOutputStream(file)) {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = is.read(buffer)) != -1) {
			    fos.write(buffer, 0, read);
			}
        } catch (Exception e) {
			Log.e("Exception", e.getMessage());
			return;
		}
		
        Uri uri = FileProvider.getUriForFile(myAppContext, myAppContext.getPackageName() + ".provider", file);

        //Start Intent to View PDF from the Installed Applications
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(uri, "application/pdf");
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        thisStaticPointer.startActivity(pdfIntent);
		} catch (Exception e) {
			Toast.makeText(myAppContext, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static String startGetAppVersion(){
		logDebug("BRIDGE", "Arrivato a startGetAppVersion");
		String version = "1.0";
		try {
			PackageInfo pInfo = thisStaticPointer.getPackageManager().getPackageInfo(thisStaticPointer.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		logDebug("BRIDGE", "Version: " + version);
		return version;
	}
	
	public static String startGetBundleID(){
		logDebug("BRIDGE", "Arrivato a startGetBundleID");
		String bundleID = "com.ralvavan";
		try {
			PackageInfo pInfo = thisStaticPointer.getPackageManager().getPackageInfo(thisStaticPointer.getPackageName(), 0);
			bundleID = pInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		logDebug("BRIDGE", "BundleID: " + bundleID);
		return bundleID;
	}

	public static String startGetAndroidID(){
		logDebug("BRIDGE", "Arrivato a startGetAndroidID");
		String android_id = Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		logDebug("BRIDGE", "AndroidID: " + android_id);
		return android_id;
	}

	public static String startGetDeviceName(){
		logDebug("BRIDGE", "Arrivato a startGetDeviceName");
		String deviceName = null;
		// First try the `device_name` `Settings.Global` field (API 25 and above)
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			deviceName = Settings.Global.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Global.DEVICE_NAME);
		}

		// Fall back on the bluetooth name
		if (deviceName == null) {
			deviceName = Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(), "bluetooth_name");
		}
		logDebug("BRIDGE", "DeviceName: " + deviceName);
		return deviceName;
	}

	public static String startGetDeviceModel(){
		logDebug("BRIDGE", "Arrivato a startGetDeviceModel");
		String deviceModel = android.os.Build.MANUFACTURER + " " +android.os.Build.MODEL;
		logDebug("BRIDGE", "DeviceModel: " + deviceModel);
		return deviceModel;
	}

	public static void startTrackScreenFirebase(String screenName){
		AnalyticsFirebaseSupport.trackScreenFirebase(screenName);
	}

	public static void startTrackEventAmplitude(String category, String action, String label, String status, String p_value, String placement, int value){
		if(!isAmplitudeInitialized){
			return;
		}
		logDebug("BRIDGE", "Arrivato a startTrackEventAmplitude");
		if (ConfigUtils.USE_AMPLITUDE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

			JSONObject eventData = new JSONObject();
			try{
				eventData.put("action", action);
				eventData.put("label", label);
				eventData.put("value", Integer.toString(value));
				eventData.put("status", status);
				eventData.put("bundle", thisStaticPointer.getPackageName());
				eventData.put("campaignId", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));
				eventData.put("paywallVer", p_value);
				eventData.put("placement", placement);

			}
			catch (JSONException e) {
				logDebug("BaseMainActivity", "JSONException: " + e.getMessage());
				return;
			}
			Amplitude.getInstance().logEvent(category, eventData);

		}
	}

	private static void startTrackEventFirebase(String category, String action, String label, String extra1, int value){
		AnalyticsFirebaseSupport.trackEventFirebase(category, action, label, extra1, "", "", value, thisStaticPointer);
	}
	public static void startTrackEventFirebase(String category, String action, String label, String extra1, String paywallVer, String placement, int value){
		AnalyticsFirebaseSupport.trackEventFirebase(category, action, label, extra1, paywallVer, placement, value, thisStaticPointer);
	}
	public static boolean startSetFirebaseAutoTracking(boolean tracking) {
		return AnalyticsFirebaseSupport.setFirebaseAutoTracking(tracking);
	}
	
	public static double getScreenInches(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		thisStaticPointer.getWindowManager().getDefaultDisplay().getMetrics( displayMetrics);
		
		double x = Math.pow((double) displayMetrics.widthPixels/displayMetrics.densityDpi,2);
		double y = Math.pow((double) displayMetrics.heightPixels/displayMetrics.densityDpi,2);
		double screenInches = Math.sqrt(x+y);
		logDebug("BaseMainActivity", "Screen inches display metrics widthPixels " + displayMetrics.widthPixels);
		logDebug("BaseMainActivity", "Screen inches display metrics heightPixels " + displayMetrics.heightPixels);
		logDebug("BaseMainActivity", "Screen inches display metrics xdpi " + displayMetrics.xdpi + ". NB: DO NOT USE THIS. USE densityDpi INSTEAD");
		logDebug("BaseMainActivity", "Screen inches display metrics ydpi " + displayMetrics.ydpi + ". NB: DO NOT USE THIS. USE densityDpi INSTEAD");
		logDebug("BaseMainActivity", "Screen inches display metrics densityDPI " + displayMetrics.densityDpi + ". NB: USE THIS.");
		logDebug("BaseMainActivity", "Screen inches display metrics x " + x);
		logDebug("BaseMainActivity", "Screen inches display metrics y " + y);
		logDebug("BaseMainActivity", "Screen inches : " + screenInches);

		return screenInches;
	}
	
	public static void openGameCenter(){
		logDebug("GAMECENTER", "Arrivato a openGameCenter.");
		final String appPackageName = thisStaticPointer.getPackageName();
	    try {
	    	thisStaticPointer.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
	    }
	    catch (ActivityNotFoundException anfe) {
	    	thisStaticPointer.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
	    }
	}

	public static String getDebugSound(int index){
		String[] fileList;
		int filesCounter = 0;

		AssetManager assetManager = myAppContext.getAssets();
		try {
			fileList = assetManager.list("");
			String[] filesOnly = new String[fileList.length];

			for (String file : fileList) {
				// exclude the main theme from the debug audio pool
				if(file.contains(".mp3") && !file.contains("maintheme")) {
					filesOnly[filesCounter] = file;
					filesCounter++;
				}
			}

			for(int i=0;i<filesCounter;i++) {
				if(i == index) {
					Log.d("Assets:", index + " - /" + filesOnly[index]);
					return filesOnly[index];
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static float startAudioDuration(String path) {
		logDebug("BaseMainActivity", "entered startAudioDuration");
		boolean isAsset = false;

		if(path.length() > 8) {
			if (path.startsWith("assets/")) {
				path = path.substring(7);
				isAsset = true;
			}
		}

		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			if(isAsset) {
				try (AssetFileDescriptor fd = myAppContext.getAssets().openFd(path)) {
					mediaMetadataRetriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				}
			} else {
				mediaMetadataRetriever.setDataSource(path);
			}

			long duration = Long.parseLong((mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
			float durationSeconds = (float) (duration / 1000.0);
			logDebug("BaseMainActivity","Duration of the audio: " + durationSeconds);
			return durationSeconds;
		} catch (Exception e) {
			logDebug("BaseMainActivity","startAudioDuration EXCEPTION! : " + e.getMessage());
		} finally {
			try {
				mediaMetadataRetriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        return 0;
    }

    public static void initializeAssetPackManager(){
		logDebug("onDemand", "Initializing assetPackManager");
		isUsingAssetPacks = true;
		assetPackManager = AssetPackManagerFactory.getInstance(myAppContext);
		// Listener used to handles events on asset pack download progress and completion.
		assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
			@Override
			public void onStateUpdate(AssetPackState assetPackState) {
				switch (assetPackState.status()) {
					case AssetPackStatus.PENDING: {
						logDebug("onDemand", "Pending");
						break;
					}
					case AssetPackStatus.DOWNLOADING: {
						long totalBytes = assetPackState.totalBytesToDownload();
						double progress = assetPackState.bytesDownloaded() * 100.0 / totalBytes;
						logDebug("onDemand","PercentDone=" + String.format("%.2f", progress));
						break;
					}
					case AssetPackStatus.TRANSFERRING: {
						// 100% downloaded and assets are being transferred.
						break;
					}
					case AssetPackStatus.COMPLETED: {
						// Asset pack is ready to use.
						logDebug("onDemand", "Pack Download Complete! of pack: " + assetPackState.name());
						UtilActivity.sendNativeResponseOnDemandOnOpenGLThread(7, 0, assetPackState.name().substring(6));
						break;
					}
					case AssetPackStatus.FAILED: {
						logDebug("onDemand", String.valueOf(assetPackState.errorCode()));
						// Request failed. Notify user.
						if(assetPackState.errorCode() != AssetPackErrorCode.INSUFFICIENT_STORAGE) {
							UtilActivity.sendNativeResponseOnDemandOnOpenGLThread(7, 1, Integer.toString(assetPackState.errorCode()));
						}
						else{
							UtilActivity.sendNativeResponseOnDemandOnOpenGLThread(7, 1, "low_space");
						}
						break;
					}
					case AssetPackStatus.CANCELED: {
						// Request canceled. Notify user.
						UtilActivity.sendNativeResponseOnDemandOnOpenGLThread(7, 1, Integer.toString(assetPackState.errorCode()));
						break;
					}
					case AssetPackStatus.NOT_INSTALLED: {
						// Asset pack is not downloaded yet.
						break;
					}
					case AssetPackStatus.UNKNOWN: {
						logDebug("BaseMainActivity", "Asset pack status unknown");
						UtilActivity.sendNativeResponseOnDemandOnOpenGLThread(7, 1, Integer.toString(assetPackState.errorCode()));
						break;
					}
				}
			}
		};
		assetPackManager.registerListener(assetPackStateUpdateListener);
	}

	public static String getAbsoluteAssetPath(String assetName, String assetPath){
		logDebug("onDemand", "assetName arrived : " + assetName);
		//assetPackPath is null if the asset pack is not available on the device.
		AssetPackLocation assetPackPath = assetPackManager.getPackLocation(assetName);

		if (assetPackPath == null) {
			logDebug("onDemand", "assetName: " + assetName + " is not ready");
			return "";
		}
		else
			return assetPackPath.assetsPath();
	}

	public static boolean downloadAssetPack(String assetName, boolean download){
		boolean status = false;
		logDebug("onDemand", "Checking asset pack, should download? " + download + " tagName: " + assetName);
		String assetPackName = "asset_" + assetName;

		if(!download){
			//returns true if the pack has already been downloaded
			status = assetPackManager.getPackLocation(assetPackName) != null;
		}
		else {
			logDebug("onDemand", "Trying to fetch asset " + assetPackName);
			assetPackManager.fetch(Collections.singletonList(assetPackName));
		}
		return status;
	}
	public static void getAttributionData(){
		//get campaignId from UserDefaults, if not empty return!
		String campaignId = NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", "");
		if (!campaignId.isEmpty()){
			logDebug("BaseMainActivity","Attribution campaignID already set");
			return;
		}

		InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(thisStaticPointer).build();
		referrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK:
						logDebug("BaseMainActivity", "InstallReferrer response OK");
						ReferrerDetails response = null;
						try {
							response = referrerClient.getInstallReferrer();
						} catch (RemoteException e) {
							e.printStackTrace();
							startTrackEventFirebase("Error", "Attribution", "RemoteException", "", 0);
							break;
						}

						final long clickts = response.getReferrerClickTimestampSeconds();
						final long instalts = response.getInstallBeginTimestampSeconds();
						String url = response.getInstallReferrer();
                        logDebug("BaseMainActivity", "ATTRIBUTION referrerUrl: " + url);

						Pattern sourceclass = Pattern.compile("utm_source=([^&]+)&?", Pattern.CASE_INSENSITIVE);
						Matcher source = sourceclass.matcher(url);

						String utm_src = "";
						if(source.find()){
							utm_src = source.group(1);
						}

						Pattern mediumclass = Pattern.compile("utm_medium=([^&]+)&?", Pattern.CASE_INSENSITIVE);
						Matcher medium = mediumclass.matcher(url);

						String utm_med = "";
						if(medium.find()){
							utm_med = medium.group(1);
						}

						Pattern campaignclass = Pattern.compile("utm_campaign=([^&]+)&?", Pattern.CASE_INSENSITIVE);
						Matcher campaign = campaignclass.matcher(url);

						String campaign_id = "";
						if(campaign.find()){
							campaign_id = campaign.group(1);
						}

						Pattern keywordsclass = Pattern.compile("utm_term=([^&]+)&?", Pattern.CASE_INSENSITIVE);
						Matcher keywords = keywordsclass.matcher(url);

						String keywords_array = "";
						List<String> keywords_list = new ArrayList<String>();
						if(keywords.find()){
							keywords_array = keywords.group(1);

						}
						if(!keywords_array.isEmpty()) {
							Pattern splittokesclass = Pattern.compile("([^\\s]+)\\s?", Pattern.CASE_INSENSITIVE);
							Matcher splittokens = splittokesclass.matcher(keywords_array);
							while (splittokens.find()) {
								keywords_list.add(splittokens.group(1));
								logDebug("BaseMainActivity", "ATTRIBUTION keyword found: " + splittokens.group(1));
							}
						}

						Pattern anidclass = Pattern.compile("anid=([^&]+)&?", Pattern.CASE_INSENSITIVE);
						Matcher anid = anidclass.matcher(url);

						String anidstr = "";
						if(anid.find()){
							anidstr = anid.group(1);
						}

						Pattern gclidclass = Pattern.compile("gclid=([^&]+)&?", Pattern.CASE_INSENSITIVE);
						Matcher gclid = gclidclass.matcher(url);

						String gclidstr = "";
						if(gclid.find()){
							gclidstr = gclid.group(1);
						}

						referrerClient.endConnection();

						if(gclidstr != null && !gclidstr.isEmpty()){
							utm_src = "google-ads";
							campaign_id = "999999999";
						}

						//save campaign id to NativeUtilsUserDefault
						if(campaign_id == null || campaign_id.isEmpty()) {
							//No id received, save -1
							NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_CAMPAIGN_ID", "-1");
							return;
						}
						else {
							NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_CAMPAIGN_ID", campaign_id);
						}

						if (ConfigUtils.USE_AMPLITUDE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

							JSONObject eventData = new JSONObject();
							try{
								eventData.put("action", "ADS_DATA");
								eventData.put("source", utm_src);
								eventData.put("medium", utm_med);
								eventData.put("campaignId", campaign_id);
								eventData.put("keywords", keywords_list.toString());
								eventData.put("adnetwork", anidstr);
								eventData.put("clicktime", clickts);
								eventData.put("installtime", instalts);
								eventData.put("bundle", thisStaticPointer.getPackageName());
							}
							catch (JSONException e) {
								logDebug("BaseMainActivity","JSONException: " + e.getMessage());
								startTrackEventFirebase("Error", "Attribution", "JSONException: " + e.getMessage(), "", 0);
								return;
							}
							logDebug("BaseMainActivity","JSON created: " + eventData);
							if(isAmplitudeInitialized) {
								logDebug("BaseMainActivity","Sending to Amplitude!: " + eventData);
								Amplitude.getInstance().logEvent("ADS", eventData);
							}
							else{
								//save data and send it to amplitude when the library is initialized
								logDebug("BaseMainActivity","Saving data in Udef!: " + eventData);
								Cocos2dxHelper.setStringForKey("UDEF_PENDING_ATTRIBUTION_DATA", eventData.toString());
							}

						}
						//saving data to firebase
						Bundle bParams = new Bundle();
						bParams.putString("action", "ADS_DATA");
						bParams.putString("source", utm_src);
						bParams.putString("medium", utm_med);
						bParams.putString("campaignId", campaign_id);
						bParams.putString("keywords", keywords_list.toString());
						bParams.putString("adnetwork", anidstr);
						bParams.putLong("clicktime", clickts);
						bParams.putLong("installtime", instalts);
						bParams.putString("bundle", thisStaticPointer.getPackageName());
						AnalyticsFirebaseSupport.sendBundle(bParams, "ADS");
						return;

					case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
						logDebug("BaseMainActivity", "InstallReferrer API not available in the current Play Store app");

						startTrackEventFirebase("Error", "Attribution", "FEATURE_NOT_SUPPORTED", "", 0);
						//set just -1 in UDEF
						NativeUtilsUserDefault.setEncryptedStringForKey("UDEF_CAMPAIGN_ID", "-1");
						break;
					case InstallReferrerClient.InstallReferrerResponse.PERMISSION_ERROR:
						startTrackEventFirebase("Error", "Attribution", "PERMISSION_ERROR", "", 0);
						break;
					case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
						startTrackEventFirebase("Error", "Attribution", "DEVELOPER_ERROR", "", 0);
						break;
					case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
						logDebug("BaseMainActivity", "Referrer service unavailable");
						startTrackEventFirebase("Error", "Attribution", "SERVICE_UNAVAILABLE", "", 0);
						break;
					case InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED:
						startTrackEventFirebase("Error", "Attribution", "SERVICE_DISCONNECTED", "", 0);
						break;
				}
				referrerClient.endConnection();
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {
					startTrackEventFirebase("Error", "Attribution", "onInstallReferrerServiceDisconnected", "", 0);
				}
			});

		}
	
	public static boolean getIsAmplitudeInitialized(){
		return isAmplitudeInitialized;
	}

	public static void startInitTrackingFirebase(){
		AnalyticsFirebaseSupport.initTrackingFirebase(myAppContext);
	}

	public static void startInitTrackingAmplitude(String API_KEY){
		if (ConfigUtils.USE_AMPLITUDE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			TrackingOptions ampltudeOptions = new TrackingOptions();
			ampltudeOptions.disableDma()
					.disableRegion()
					.disableCity()
					.disableCarrier()
					.disableLatLng()
					.disableIpAddress();
			Amplitude.getInstance().setTrackingOptions(ampltudeOptions);
			Amplitude.getInstance().trackSessionEvents(false); //no session
			Amplitude.getInstance().enableCoppaControl();

			if(Cocos2dxHelper.getBoolForKey("UDEF_ENABLE_CUSTOM_AMPLTITUDE_ID", false)){
				String amplitudeUserId = NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_USER_ID_AMPLITUDE", "");
				if(amplitudeUserId.isEmpty()){
					startTrackEventFirebase("Error", "Amplitude", "User empty", "", 0);
					return; //do not initialize without a user ID
				}
				logDebug("BaseMainActivity","Found amplitude userId: " + amplitudeUserId);
				Amplitude.getInstance().initialize(myAppContext, API_KEY, amplitudeUserId).enableForegroundTracking(thisStaticPointer.getApplication());
			}
			else{
				Amplitude.getInstance().initialize(myAppContext, API_KEY).enableForegroundTracking(thisStaticPointer.getApplication());
			}

			isAmplitudeInitialized = true;
		}
	}

	public static void startSendPendingAttributionData(){
		String eventData = Cocos2dxHelper.getStringForKey("UDEF_PENDING_ATTRIBUTION_DATA", "");
		JSONObject json;
		try {
			json = new JSONObject(eventData);
			logDebug("BaseMainActivity","Sending to Amplitude!: " + json);
			Amplitude.getInstance().logEvent("ADS", json);
		}
		catch (JSONException e) {
			logDebug("BaseMainActivity","JSONException: " + e.getMessage());
		}

		//delete!
		Cocos2dxHelper.setStringForKey("UDEF_PENDING_ATTRIBUTION_DATA", "");

	}

	public static void startSendPendingPurchaseData(String category, String action, String label, String p_value, String placement){

		logDebug("BaseMainActivity","Sending pending purchase event!: " + action);

		JSONObject eventData = new JSONObject();
		try{
			eventData.put("action", category);
			eventData.put("label", action);
			eventData.put("value", "0");
			eventData.put("status", label);
			eventData.put("bundle", thisStaticPointer.getPackageName());
			eventData.put("campaignId", NativeUtilsUserDefault.getEncryptedStringForKey("UDEF_CAMPAIGN_ID", ""));
			eventData.put("paywallVer", p_value);
			eventData.put("placement", placement);

			Amplitude.getInstance().logEvent("Purchase", eventData);
		}
		catch (JSONException e) {
			logDebug("BaseMainActivity", "JSONException: " + e.getMessage());
		}

		//delete!
		Cocos2dxHelper.setStringForKey("UDEF_PENDING_PURCHASE_ACTION", "");
		Cocos2dxHelper.setStringForKey("UDEF_PENDING_PURCHASE_DATA", "");

	}

	public static String startGetCountry(){
		String countryIso = getCountryFromNetwork();

		// if no network available use locale to get country
		if (TextUtils.isEmpty(countryIso))
			countryIso = getCountryFromLocale();

		Locale deviceLocale = new Locale("", countryIso);
		Locale defaultLang  = new Locale("EN", "US");
		//get the country name always in the same language
		return deviceLocale.getDisplayCountry(defaultLang);
	}

	private static String getCountryFromNetwork() {
		String countryIso = "";
		TelephonyManager teleMgr = null;
		try {
			teleMgr = (TelephonyManager) thisStaticPointer.getSystemService(Context.TELEPHONY_SERVICE);
			if (teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				String networkCountryIso = teleMgr.getNetworkCountryIso();
				if (networkCountryIso != null) {
					countryIso = networkCountryIso.toUpperCase(Locale.US);
				}
			}
		}
		catch (Exception e) {
			// do nothing
		}
		return countryIso;
	}

	private static String getCountryFromLocale() {
		Configuration config = Resources.getSystem().getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			LocaleList localeList = config.getLocales();
			if (localeList.isEmpty()) {
				return Locale.getDefault().getCountry();
			} else {
				return localeList.get(0).getCountry();
			}
		} else {
			return config.locale.getCountry();
		}
	}

	public static int startGetAndroidVersion(){
		return Build.VERSION.SDK_INT;
	}

	public static String GetAppGroupPref(String key, String deflt){
		for(int i =-1; i < currentAppProviders.length; i++) {
			String packageName;
			if(i == -1) //call main provider
			{
				packageName = myAppContext.getPackageName() + ".AppGroupProvider";
			}
			else {
				packageName = currentAppProviders[i];
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				try {
					Bundle response = myAppContext.getContentResolver().call(packageName, "Get_string_preference", key, null);
					if (response != null) {
						String result = response.getString(key);
						if (result != null && !result.isEmpty()) {
							//return the first non-empty value
							Log.d("@@@", "@@@GOT APP_GROUP_PREF Key: " + key + " value: " + result + " from app " + packageName);
							deflt = result;
							break;
						}
					}
				} catch (Exception e) {
					Log.d("@@@", e.getMessage());
				}
			}
			else {
				try {
					Uri uri = Uri.parse("content://" + packageName);
					Bundle response = myAppContext.getContentResolver().call(uri, "Get_string_preference", key, null);
					if (response != null) {
						String result = response.getString(key);
						if (result != null && !result.isEmpty()) {
							//return the first non-empty value
							Log.d("@@@", "@@@GOT APP_GROUP_PREF Key: " + key + " value: " + result + " from app " + packageName);
							deflt = result;
							break;
						}
					}
				} catch (Exception e) {
					Log.d("@@@", e.getMessage());
				}
			}
		}
		return deflt;
	}

	public static void SetAppGroupPref(String key, String value){
		for(int i = 0; i < currentAppProviders.length; i++) {
			String packageName = currentAppProviders[i];
			Bundle args = new Bundle();
			args.putString("VALUE", value);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				try {
					myAppContext.getContentResolver().call(packageName, "Put_string_preference", key, args);
				} catch (Exception e) {
					Log.d("@@@", e.getMessage());
				}
			}
			else {
				try {
					Uri uri = Uri.parse("content://" + packageName);
					myAppContext.getContentResolver().call(uri, "Put_string_preference", key, args);
				} catch (Exception e) {
					Log.d("@@@", e.getMessage());
				}
			}
		}
	}

	public static String getLocalPlayerName() {
		return null;
	}

}
