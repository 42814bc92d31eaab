/*
 * Android activity that hosts a Java ME game through the org.meteoroid layer and wires in an
 * in-app purchase SDK. onCreate binds the activity to the application manager, sets up the window,
 * devices and features, creates the purchase listener and SDK, and launches the MIDlet if none is
 * current. It also uses a one-record RecordStore flag to add a home-screen shortcut on first run.
 * A purchase goes from startPurchase to a worker thread with OrderHandler, then to the SDK, then
 * to PurchaseListener, which calls applyPendingAction on success or restoreGame otherwise;
 * pendingPurchase carries the product along that whole path.
 */
package com.cylazo.lsyx.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import dalvik.system.VMRuntime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStore;

import mm.purchasesdk.b_2;

import org.meteoroid.core123.DeviceManager;
import org.meteoroid.core123.FeatureManager;
import org.meteoroid.core123.JavaApplicationManager;
import org.meteoroid.core123.OptionMenuManager;
import org.meteoroid.core123.VirtualDeviceManager;
import org.meteoroid.util.AndroidActivityProxy;
import org.meteoroid.util.PlatformRequestListener;

public class MeteoroidActivity extends Activity implements DialogInterface.OnClickListener,
		AndroidActivityProxy, PlatformRequestListener {
	/**
	 * Set in onCreate; PurchaseListener reaches the activity through this to apply or roll back a
	 * purchase.
	 */
	public static MeteoroidActivity instance;
	/**
	 * Indeterminate wait dialog built in onCreate; dismissProgress closes it only while it is
	 * showing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Edit texts registered by the emulated platform; their soft keyboards are hidden before each
	 * view swap.
	 */
	private ArrayList<EditText> editTexts = new ArrayList<EditText>();
	JavaApplicationManager appManager = JavaApplicationManager.getInstance();
	/**
	 * Record store name, taken from the app_name string in onCreate; saveRecord depends on it
	 * being set first.
	 */
	String appName;
	/**
	 * Persisted first-run flag; it stays true until it is read from the record store or saved as
	 * false.
	 */
	boolean firstRun = true;
	/**
	 * Guards showExit so the back key opens at most one exit dialog; nothing in this class sets it
	 * back to false.
	 */
	boolean exitDialogShowing = false;

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public AudioManager getAudioManager() {
		return (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	@Override
	public ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

	@Override
	public LocationManager getLocationManager() {
		return (LocationManager) getSystemService(LOCATION_SERVICE);
	}

	@Override
	public String getManifestMetaValue(String name) {
		// Looks the key up in the application's manifest meta-data; if the package lookup fails, a
		// warning is logged and null is returned.
		String value = null;
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			value = info.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("Meteoroid", e.getMessage());
		}
		return value;
	}

	@Override
	public NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	}

	@Override
	public void initActivity() {
		// Sets a 12 MB floor for the heap (12 × 1024 × 1024 bytes) and a 0.75 target utilization
		// through the Dalvik VMRuntime API.
		VMRuntime.getRuntime().setMinimumHeapSize(12 * 1024 * 1024); // 12M
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);

		// Keeps the screen on and hides the status bar while the game runs.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // must be before
														// setContentView
		OptionMenuManager.isEmpty();
	}

	@Override
	public void initJAM() {
		// Registers this activity with the application manager as host and platform request
		// listener, and initialises RMS before onCreate opens the first-run record store.
		appManager.setMeteoroidActivity(this);
		Log.i("Meteoroid", "Bind Activity success.");
		appManager.setPlatformRequestListener(this);
		appManager.initRMS(this);
		Log.i("Meteoroid", "RMS initilized complete.");
	}

	@Override
	public void makeToast(int resId, int duration) {
		Toast.makeText(this, resId, duration).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("Meteoroid", "Configuration changed.");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		instance = this;
		// initJAM runs before initActivity, whose requestWindowFeature call must still precede any
		// setContentView.
		initJAM();
		initActivity();
		killBackgroundProcesses();

		// Features are initialised first; then the device and the virtual device are loaded, each
		// followed by a FeatureManager event (0, then 1) so features can react to each stage.
		FeatureManager.initFeatures(this);

		DeviceManager.loadDevice(this);
		FeatureManager.onEvent(0);

		VirtualDeviceManager.loadVirtualDevice(this);
		FeatureManager.onEvent(1);

		/** Initial progress bar **/
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("请稍候...");

		hostActivity = this;
		// The handler is created here on the UI thread, so the SDK's init-result toast is shown on
		// that thread.
		MessageHandler handler = new MessageHandler(hostActivity);
		purchaseListener = new PurchaseListener(hostActivity, handler);
		purchaseSdk = b_2.a();
		try {
			// A failure of either SDK setup call is printed and ignored, so the game still starts.
			purchaseSdk.a("YOUR_APP_ID", "YOUR_APP_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			purchaseSdk.a(hostActivity, purchaseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The MIDlet launcher is requested only when no MIDlet is current.
		if (appManager.getCurrentMIDlet() == null) {
			appManager.requestMIDletLauncher();
		}
		
		appName = getString(R.string.app_name);

		RecordStore store = null;
		// The first-run flag is read from a store that must hold exactly one record; a missing
		// store, any other record count or a read error goes to the catch block.
		try {
			store = RecordStore.openRecordStore(appName, false);
			if (store == null) {
				throw (new Exception());
			} else {
				if (store.getNumRecords() != 1) {
					throw (new Exception());
				}
				byte[] bytes = store.getRecord(1);
				ByteArrayInputStream byteIs = new ByteArrayInputStream(bytes);
				DataInputStream dataIs = new DataInputStream(byteIs);
				firstRun = dataIs.readBoolean();
				store.closeRecordStore();
			}
		} catch (Exception ex) {
			// Recovery resets storage: the store is closed and deleted, then a fresh record is
			// written with firstRun true.
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex1) {
				// Do nothing
			}
			try {
				RecordStore.deleteRecordStore(appName);
			} catch (Exception ex2) {
				// Do nothing
			}
			firstRun = true;
			saveRecord();
		}
		// On first run the flag is flipped and saved before the shortcut broadcast, so once the
		// save succeeds later launches skip the shortcut.
		if (firstRun) {
			firstRun = false;
			saveRecord();

			/* Add shortcut */

			Intent addShortCutIntent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
					this, R.drawable.icon);
			Intent myIntent = new Intent(this, MeteoroidActivity.class);
			// duplicate=false asks the launcher not to add a second shortcut with the same name.
			addShortCutIntent.putExtra("duplicate", false);
			addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
			addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					icon);
			addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
			sendBroadcast(addShortCutIntent);
		}
	}

	/**
	 * Writes firstRun as a single boolean record, creating the store if needed. A store without
	 * exactly one record gets a new record appended; otherwise record 1 is overwritten. Errors are
	 * swallowed after the store is closed.
	 */
	private void saveRecord() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(appName, true);
			if (store.getNumRecords() != 1) {
				byte[] flagBytes = encodeFlag();
				store.addRecord(flagBytes, 0, flagBytes.length);
			} else {
				byte[] flagBytes = encodeFlag();
				store.setRecord(1, flagBytes, 0, flagBytes.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex1) {
				// Do nothing
			}
		}
	}

	/**
	 * Encodes firstRun with DataOutputStream.writeBoolean, which gives one byte, 1 for true and 0
	 * for false; onCreate reads it back with readBoolean.
	 */
	private byte[] encodeFlag() throws IOException {
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(
				byteOutputStream);
		dataOutputStream.writeBoolean(firstRun);
		return byteOutputStream.toByteArray();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("Meteoroid", "OnDestroy.");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back opens the exit confirmation instead of finishing the activity, and the event is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.showExit();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onLowMemory() {
		// Same cleanup that onCreate runs at start-up.
		killBackgroundProcesses();
		super.onLowMemory();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		OptionMenuManager.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// The Java application is told to pause before the activity's own pause handling runs.
		appManager.notifyPaused();
		super.onPause();
		Log.i("Meteoroid", "OnPause.");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		OptionMenuManager.onPrepareOptionsMenu(menu);
		// Menu contents come from OptionMenuManager; returning true lets the menu be displayed.
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("Meteoroid", "OnRestart.");
	}

	@Override
	protected void onResume() {
		appManager.notifyResumed();
		super.onResume();
		Log.i("Meteoroid", "OnResume.");
	}

	@Override
	protected void onStart() {
		Log.i("Meteoroid", "OnStart.");
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("Meteoroid", "OnStop.");
	}

	@Override
	public boolean platformRequest(String url)
			throws ConnectionNotFoundException {
		if (url.startsWith("http://")) {
			final Uri uri = Uri.parse(url);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browserIntent);
		} else if (url.startsWith("tel:")) {
			final Uri uri = Uri.parse(url);
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(dialIntent);
		} else {
			Log.w("Meteoroid", "Not supported " + url);
			throw new ConnectionNotFoundException(url);
		}
		return true;
	}

	@Override
	public void registerEditText(EditText editText) {
		// Duplicates are ignored, so each field is hidden only once per view change.
		if (editTexts.contains(editText)) {
			return;
		}
		editTexts.add(editText);
	}

	@Override
	public void safeExit() {
		// Cancels the notifications with IDs 254 and 255, then tears down features, devices and
		// menus before finishing and ending the process.
		this.getNotificationManager().cancel(254);
		this.getNotificationManager().cancel(255);
		FeatureManager.destoryFeatures();
		DeviceManager.device.onDestroy();
		VirtualDeviceManager.virtualDevice.onDestroy();
		OptionMenuManager.recycle();
		System.gc();
		finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void showAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.about);
		builder.setMessage(R.string.about_tri);
		builder.create().show();
	}

	@Override
	public void showDialog(String title, View view) {
		// May be called from any thread, because the dialog is built on the UI thread.
		runOnUiThread(new DialogRunnable(this, title, view));
	}

	@Override
	public void showExit() {
		// The dialog cannot be cancelled, so the user must choose ExitConfirmListener's OK button
		// or ResumeOnDismissListener's cancel button.
		if (!exitDialogShowing) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.app_name));
			b.setMessage(R.string.exit_string);
			b.setIcon(R.drawable.icon);
			b.setCancelable(false);

			b.setPositiveButton(R.string.exit_ok,
					new ExitConfirmListener(this));
			b.setNegativeButton(R.string.exit_cancel,
					new ResumeOnDismissListener(this));
			b.create().show();
			exitDialogShowing = true;
		}
	}


	private void killBackgroundProcesses() {
		// Calls killProcess on every running process other than this app's whose importance value
		// is greater than IMPORTANCE_SERVICE, that is, less important than a service.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		List<RunningAppProcessInfo> procs = manager.getRunningAppProcesses();

		int myPid = android.os.Process.myPid();

		for (RunningAppProcessInfo proc : procs) {
			if (proc.pid == myPid) {
				continue;
			}
			if (proc.importance > RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				android.os.Process.killProcess(proc.pid);
				Log.d("Meteoroid", "Kill background process:" + proc.processName + " pid:" + proc.pid);
			}
		}
	}


	/*******************************************************************************
	 * 全能充值相关代码 start...
	 *******************************************************************************/

	public static String[] productIds = { "YOUR_PAYCODE_1", "YOUR_PAYCODE_2",
			"YOUR_PAYCODE_3" };

	/**
	 * Static alias of this activity that OrderHandler passes to the SDK when placing an order.
	 */
	public static MeteoroidActivity hostActivity;
	/**
	 * SDK instance from b_2.a(), set up in onCreate and shared with OrderHandler.
	 */
	public static b_2 purchaseSdk;
	PurchaseListener purchaseListener;
	/**
	 * Product being bought, 0, 1 or 2. It is used as the index into productIds and as the case
	 * chosen in applyPendingAction and restoreGame.
	 */
	public int pendingPurchase;
	/**
	 * Handler on the purchase worker thread; MessageLoopRunnable sets it and clears it when its
	 * loop ends.
	 */
	Handler workerHandler;

	/**
	 * Records the product, then starts a new thread whose looper places the order, which keeps the
	 * SDK call off the UI thread.
	 */
	public final void startPurchase(int product) {
		pendingPurchase = product;
		new Thread(new MessageLoopRunnable(this)).start();
	}

	public final void dismissProgress() {
		// The null and isShowing checks make this a no-op when the dialog was never shown.
		if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
			this.progressDialog.dismiss();
	}

	/**
	 * The Yes button opens the shop overlay through ConfirmClickListener, and No uses
	 * NoOpClickListener; the prompt cannot be cancelled, so one of them must be pressed.
	 */
	public final void showBuyPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("提示道具数量不足是否进入商城购买?");
		builder.setCancelable(false);
		builder.setPositiveButton("是", new ConfirmClickListener(this));
		builder.setNegativeButton("否", new NoOpClickListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	public final void showNoLivesDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("生命道具数量不足请到商城购买");
		builder.setCancelable(false);
		// Single OK button whose listener does nothing.
		builder.setPositiveButton("确定", new EmptyClickListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}

	public final void applyPendingAction() {
		// Grants what pendingPurchase bought after a successful order. Product 1 adds 3 items and
		// product 2 adds 10 lives, both followed by saveItems; product 0 sets activated to 1 and
		// saves the activation only; any other value does nothing.
		switch (pendingPurchase) {
		case 1:
			MyMIDlet.instance.canvas.itemCount += 3;
			break;
		case 2:
			MyMIDlet.instance.canvas.lives += 10;
			// In state 3 the life icons are refreshed for lives − 1 lives, capped at the first
			// four. For example, with 12 lives the loop runs i = 0..10 but sets only icons 0..3.
			if (GameScreen2.state == 3) {
				for (int i = 0; i < MyMIDlet.instance.canvas.lives - 1; i++) {
					if (i < 4) {
						GameScreen.setState(MyMIDlet.instance.canvas.lifeIcons[i], 1);
					}
				}
			}
			break;
		case 0:
			MyMIDlet.instance.canvas.activated = 1;
			MyMIDlet.instance.canvas.saveActivation();
			return;
		default:
			return;
		}
		// Reached only by cases 1 and 2; case 0 and unknown values return earlier.
		MyMIDlet.instance.canvas.saveItems();
	}

	/*******************************************************************************
	 * 全能充值相关代码 end ...
	 *******************************************************************************/

	@Override
	public void changeContentView(int viewId) {
		// Posted to the UI thread so it can be called from the game thread.
		this.runOnUiThread(new LayoutRunnable(this, viewId));
	}

	@Override
	public void changeContentView(View view) {
		// Soft keyboards for every registered edit text are hidden before the swap, so none stays
		// open over the new view.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		for (EditText text : editTexts) {
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
		}
		this.runOnUiThread(new ContentViewRunnable(this, view));
	}

	public final void restoreGame() {
		// Runs when an order does not succeed, and only product 0 has work here. If an activation
		// prompt is pending, the canvas is redrawn, its assets are released and transition 2
		// starts with menu music; the confirm, pause and level-clear panels and the clock freeze
		// are all cleared.
		switch (pendingPurchase) {
		case 0:
			if (MyMIDlet.instance.canvas.activationPending) {
				MyMIDlet.instance.canvas.render(MyMIDlet.instance.canvas.graphics);
				MyMIDlet.instance.canvas.confirmOkPressed = false;
				MyMIDlet.instance.canvas.releaseAssets();
				MyMIDlet.instance.canvas.startTransition(2, false);
				MyMIDlet.instance.canvas.switchToMenuMusic = true;
				MyMIDlet.instance.canvas.confirmMode = false;
				MyMIDlet.instance.canvas.pausePanelOpen = false;
				MyMIDlet.instance.canvas.activationPending = false;
				MyMIDlet.instance.canvas.levelClearPanelOpen = false;
				MyMIDlet.instance.canvas.clockFrozen = false;
			}
			break;
		}
	}
}
