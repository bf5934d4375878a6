/*
 * Hosts the game. onCreate reads the channel from the CHANNEL_ID manifest meta-data, builds
 * Network and SdkManager, and registers the activity as the engine's event listener. onCreate2
 * makes the GL view and fills dialogCenter's screen fields. The engine then calls the On...
 * methods for files, sounds, textures, saved data, downloads, dialogs and billing. UI work is
 * posted with runOnUiThread because these calls can come from other threads; the texture methods
 * call GLES20 and so need the GL thread. Lifecycle events go to the SdkManager's channel, and to
 * the view once it exists.
 */
package com.vellafen.digimon_crusader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.os.Bundle;
import android.view.KeyEvent;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.peltavel.downloader.json.JsonParam;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;

import com.vellafen.digimon_crusader.pay.Network;
import com.vellafen.digimon_crusader.pay.SdkManager;
import com.vellafen.digimon_crusader.util.UtilProcessAPI;
import com.peltavel.channel.Channel;

/**
 * The game's activity: starts the channel, and after its login the game view and the engine.
 */
public class jinActivity extends Activity implements jinNatives.EventListener {
	/** msgID of the engine's billing request, for its answer */
	public static int billingMsgID = 0;
	/**
	 * Set when OnInAppBilling accepts a request. While it is true, further requests get 0. It
	 * changes only through setPurchaseProcessingState.
	 */
	private boolean isPurchaseProcessing = false;

	private Network mNetwork = null;
	private SdkManager mSdkManager = null;
	/**
	 * Stays null until onCreate2, which is why the lifecycle methods check it.
	 */
	private GameGLSurfaceView mGLView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameResourceHelper.setContext(this);
		try {
			// The channel name comes from the CHANNEL_ID entry of this app's manifest meta-data.
			Channel.setChannel(getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("CHANNEL_ID"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mNetwork = new Network(this);
		// SdkManager shares the Network made on the line above.
		mSdkManager = new SdkManager(this, mNetwork);
		// From here on, the engine's events come to this activity's On... methods.
		jinNatives.setListener(this);
	}

	/** after the login: the game view in place */
	public void onCreate2() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// OnDialog casts rootContext to Activity to reach the UI thread, so it must be this
		// activity.
		dialogCenter.rootContext = this;
		dialogCenter.deviceW = dm.widthPixels;
		dialogCenter.deviceH = dm.heightPixels;
		mGLView = new GameGLSurfaceView(this);
		dialogCenter.glView = mGLView;
		setContentView(mGLView);
	}

	public void onResume2() {
		// Resumes only the view, so it needs onCreate2 to have made it.
		mGLView.onResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSdkManager.onResume();
		SdkManager.getChannel().onResume();
		// before the login there is no game view yet
		if (mGLView != null)
			mGLView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SdkManager.getChannel().onPause();
		if (mGLView != null)
			mGLView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SdkManager.getChannel().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SdkManager.getChannel().onDestroy();
		jinNatives.GameTerm();
		mNetwork.stop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SdkManager.getChannel().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SdkManager.getChannel().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key can be consumed by onKeyDownStub. Any other key, or a back key the
		// channel does not consume, goes to the default Activity handling.
		return onKeyDownStub(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// as in baseDialog: any key release clears the back-key state
		jinNatives.SetBackKeyState(false);
		return super.onKeyUp(keyCode, event);
	}

	/** the engine gets a failure for its billing request */
	public void payError() {
		// Reports the failure to the engine's shop charge with no data and the E000 result code.
		UtilProcessAPI.processShopCharge(null, UtilProcessAPI.UtilAPIResultCode.eAPI_LoginResult_E000);
	}

	public void setPurchaseProcessingState(boolean state) {
		isPurchaseProcessing = state;
	}

	/** the back key: to the engine and to the channel */
	public static boolean onKeyDownStub(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return false;
		// The back-key state is set before the channel sees the key, and onKeyUp clears it on any
		// key release. A channel such as UC returns true here after asking its SDK to exit.
		jinNatives.SetBackKeyState(true);
		return SdkManager.getChannel().onKeyDown(keyCode, event);
	}

	// ---- engine services' state ----
	private static final String TAG = "jinActivity";
	/**
	 * Made by requestFiles on the UI thread and cleared by closeDialog. It is null while no
	 * download is showing.
	 */
	private ProgressDialog progressDialog = null;
	/** the engine's sound table by index; a loop count other than 0 loops: the BGM */
	private final SparseArray<Sound> sounds = new SparseArray<Sound>();
	/**
	 * The volumes multiply: a looping sound plays at volume times bgmVolume, any other sound at
	 * volume times seVolume. For example, 0.5 and 0.8 give 0.4.
	 */
	private float volume = 1, bgmVolume = 1, seVolume = 1;
	/** loaded textures, by index: the n-th loaded from 0 (null once removed) */
	private final ArrayList<Texture> textures = new ArrayList<Texture>();
	/**
	 * Counts reloadTextures calls; the engine reads it through OnGetReloadCounter.
	 */
	private int reloadCounter = 0;
	private baseDialog movieDialog = null;
	/**
	 * Volatile because the dismiss listener writes it on the UI thread, while OnUpdateMovieView
	 * reads it on whatever thread the engine calls from.
	 */
	private volatile boolean movieShowing = false;

	private static class Sound {
		String name;
		int priority, loop;
		MediaPlayer player;
	}

	private static class Texture {
		String path;
		int id, width, height;
	}

	/** downloaded files: name -> md5 */
	private SharedPreferences dlRecord() {
		return getSharedPreferences("download", MODE_PRIVATE);
	}

	/** on-demand files asked for: name -> url */
	private SharedPreferences ondemandRecord() {
		return getSharedPreferences("ondemand", MODE_PRIVATE);
	}

	// ---- HttpClient's callbacks ----

	public void updateDialogCount(int count) {
		// closeDialog may have come first, from an interrupted download
		if (progressDialog != null)
			progressDialog.setProgress(count);
	}

	public void closeDialog() {
		runOnUiThread(() -> {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		});
	}

	public void setIsAppendFilesComplete() {
		SdkManager.setSharedPreferences();
	}

	public void downloadSuccessFile(String filename, String md5) {
		// The record maps each name to its md5, and getRemainOndemandFileList uses it to tell that
		// a file is present.
		dlRecord().edit().putString(filename, md5).apply();
	}

	public void downloadErrorFile(String filename) {
		mvLogUtil.e(TAG, "download failed: " + filename);
		// A failed file loses both its record and any stored file, so an on-demand name counts as
		// remaining again.
		dlRecord().edit().remove(filename).apply();
		storedFile(filename).delete();
	}

	/** the file HttpClient stores for a name */
	private static File storedFile(String name) {
		// Goes through HttpClient.storedName so that a delete finds the same file the download
		// wrote.
		return GameResourceHelper.openResourceFile(HttpClient.storedName(name));
	}

	/** the engine extracts what was stored in the folder it is given */
	public int OnExtractFiles(String filename) {
		// The engine gets the folder that holds the resource file, not the file itself.
		return jinNatives.ExtractFiles(GameResourceHelper.openResourceFile(filename).getParent());
	}

	// ---- jinNatives.EventListener ----

	public void OnMessage(String text) {
		mvLogUtil.i(TAG, text);
	}

	public void OnSysError(String text) {
		mvLogUtil.e(TAG, text);
	}

	public byte[] OnReadFile(String path_name, int start, int length) {
		// Reads exactly length bytes from offset start. readFully throws EOFException on a short
		// file, which gives null rather than a partial buffer; for example, start 100 and length
		// 20 on a 110-byte file give null.
		try (RandomAccessFile file = new RandomAccessFile(GameResourceHelper.openResourceFile(path_name), "r")) {
			byte[] buffer = new byte[length];
			file.seek(start);
			file.readFully(buffer);
			return buffer;
		} catch (IOException e) {
			return null;
		}
	}

	public void OnPlaySound(int type) {
		Sound s = sounds.get(type);
		if (s == null)
			return;
		// A running instance of the same sound is released first, so playing it again restarts it
		// with a fresh MediaPlayer.
		OnStopSound(type);
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(GameResourceHelper.getResPath(s.name));
			// Any nonzero loop count just turns looping on; the count is not used as a number of
			// repeats.
			player.setLooping(s.loop != 0);
			player.prepare();
		} catch (IOException e) {
			mvLogUtil.e(TAG, "sound " + s.name + ": " + e);
			// After a failed prepare, s.player stays null from OnStopSound, so OnTestSound reports
			// false.
			player.release();
			return;
		}
		s.player = player;
		// The volume is set before start, so the sound never plays at a stale level.
		applyVolume(s);
		player.start();
	}

	public void OnStopSound(int type) {
		Sound s = sounds.get(type);
		if (s != null && s.player != null) {
			s.player.release();
			s.player = null;
		}
	}

	public boolean OnTestSound(int type) {
		Sound s = sounds.get(type);
		// False for an unknown index, a sound never played or already released, or one that
		// finished without looping.
		return s != null && s.player != null && s.player.isPlaying();
	}

	public void OnSetVolume(float value) {
		volume = value;
		applyVolumes();
	}

	public void OnSetBgmVolume(float value) {
		bgmVolume = value;
		applyVolumes();
	}

	public void OnSetSeVolume(float value) {
		seVolume = value;
		applyVolumes();
	}

	private void applyVolumes() {
		// Only sounds with a live player are changed; the others get the current volumes the next
		// time OnPlaySound starts them.
		for (int i = 0; i < sounds.size(); i++) {
			if (sounds.valueAt(i).player != null)
				applyVolume(sounds.valueAt(i));
		}
	}

	private void applyVolume(Sound s) {
		float v = volume * (s.loop != 0 ? bgmVolume : seVolume);
		s.player.setVolume(v, v);
	}

	public int OnGetTextureID(int t) {
		// t is the load-order index. A removed slot is null here and throws NullPointerException,
		// and an index past the end throws IndexOutOfBoundsException.
		return textures.get(t).id;
	}

	public int OnGetTextureWidth(int t) {
		return textures.get(t).width;
	}

	public int OnGetTextureHeight(int t) {
		return textures.get(t).height;
	}

	public boolean OnRemoveTexture(int t) {
		// The slot is set to null rather than removed, so later indices keep their meaning.
		// Removing the same index a second time returns false.
		Texture tex = textures.set(t, null);
		if (tex == null)
			return false;
		GLES20.glDeleteTextures(1, new int[] { tex.id }, 0);
		return true;
	}

	/** the GL texture id, 0 when the image can't be decoded */
	public int OnLoadTexture(String path) {
		Texture t = new Texture();
		t.path = path;
		// A failed decode is not added to textures, so it takes no index.
		if (!upload(t))
			return 0;
		// The index is the texture's position in textures; for example, the third successful load
		// is 2 even if earlier ones were removed.
		textures.add(t);
		return t.id;
	}

	/** The game view calls this on its GL thread when its GL context was made again: the textures are uploaded anew. */
	public void reloadTextures() {
		for (Texture t : textures) {
			// Removed slots are null and skipped. Each texture gets a new id in the new context,
			// which the engine picks up through OnGetTextureID; a file that no longer decodes
			// keeps its old id.
			if (t != null)
				upload(t);
		}
		// Bumped only after all the uploads, so a changed counter means the ids are already fresh.
		reloadCounter++;
	}

	private boolean upload(Texture t) {
		Bitmap bitmap = BitmapFactory.decodeFile(GameResourceHelper.getResPath(t.path));
		if (bitmap == null)
			return false;
		int[] id = new int[1];
		GLES20.glGenTextures(1, id, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
		// No mipmaps are made, so the minifying filter must be one that needs none, such as
		// GL_LINEAR.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		t.id = id[0];
		t.width = bitmap.getWidth();
		t.height = bitmap.getHeight();
		// The pixels are already in GL, so the bitmap's memory is freed right away.
		bitmap.recycle();
		return true;
	}

	public int OnGetReloadCounter() {
		return reloadCounter;
	}

	public byte[] OnReadGameData(String key_name, int length) {
		try (InputStream is = GameResourceHelper.getInputStream(key_name)) {
			// readNBytes stops early at the end of the stream, so the array can be shorter than
			// length.
			return is.readNBytes(length);
		} catch (IOException e) {
			return null;
		}
	}

	public boolean OnWriteGameData(String key_name, byte[] decoded_bytes) {
		try (OutputStream os = GameResourceHelper.getOutputStream(key_name)) {
			os.write(decoded_bytes);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public int PlayMovie() {
		return 0;
	}

	/**
	 * The engine's file lists (the layout the stand-in engine, stubs/native/jin_jni.c, shares):
	 * one "url,name,md5" a line (OnGetAppendFiles) or an element (OnGetOndemandFiles).
	 */
	public int OnGetAppendFiles(int msg_id, String stritem, int max_dl) {
		// max_dl is passed to HttpClient as its download limit.
		return requestFiles(stritem.split("\n"), max_dl, false);
	}

	public void OnGetOndemandFiles(int msg_id, String[] strlist) {
		// On-demand lists use HttpClient's default maximum.
		requestFiles(strlist, HttpClient.maxDownloadThreadCount, true);
	}

	private int requestFiles(String[] items, int max_dl, boolean ondemand) {
		HttpClient client = new HttpClient(this, max_dl);
		SharedPreferences.Editor names = ondemandRecord().edit();
		for (String item : items) {
			// Each item splits into url, name and md5. An item with fewer than three fields throws
			// ArrayIndexOutOfBoundsException.
			String[] f = item.split(",");
			if (ondemand)
				names.putString(f[1], f[0]);
			client.request(f[0], f[1], f[2]);
		}
		names.apply();
		runOnUiThread(() -> {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(items.length);
			progressDialog.setCancelable(false);
			progressDialog.show();
			// execute runs only after the dialog exists, so progress updates from this run have a
			// dialog to reach; the bar counts one step per item.
			client.execute();
		});
		// The count is returned at once, before any download finishes.
		return items.length;
	}

	public String[] getRemainOndemandFileList() {
		ArrayList<String> remain = new ArrayList<String>();
		SharedPreferences record = dlRecord();
		for (String name : ondemandRecord().getAll().keySet()) {
			// A name counts as remaining until its download succeeds; for example, three requested
			// and one downloaded give two names.
			if (!record.contains(name))
				remain.add(name);
		}
		return remain.toArray(new String[0]);
	}

	public void ondemandFileDeleteAll() {
		// The files lose their download records too, and then the on-demand list is emptied.
		deleteFiles(ondemandRecord().getAll().keySet());
		ondemandRecord().edit().clear().apply();
	}

	public void downloadFileDeleteAll() {
		// The download records go but ondemandRecord stays, so getRemainOndemandFileList
		// afterwards lists every on-demand name again.
		deleteFiles(dlRecord().getAll().keySet());
	}

	/** deletes the files and their download records */
	private void deleteFiles(Set<String> names) {
		SharedPreferences.Editor record = dlRecord().edit();
		for (String name : names) {
			storedFile(name).delete();
			record.remove(name);
		}
		record.apply();
	}

	public void OnCopyClipboard(String text) {
		runOnUiThread(() -> ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text)));
	}

	public byte[] OnSjisToUtf8(String s) {
		// Encodes the Java string as UTF-8 bytes.
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public byte[] OnAesEncDec(byte[] data, int type, int len) {
		// type and len are passed on unchanged.
		return JsonParam.myAesEncDec(data, type, len);
	}

	/** 0: the screen is kept on */
	public void OnUseAutoSleep(int use) {
		runOnUiThread(() -> {
			// A nonzero value lets the screen sleep again.
			if (use != 0)
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		});
	}

	public void OnAppFinish() {
		runOnUiThread(this::finish);
	}

	public void OnSetMovieView() {
		// Set before the post, so OnUpdateMovieView reports 1 even before the dialog appears; the
		// dismiss listener resets it.
		movieShowing = true;
		runOnUiThread(() -> {
			movieDialog = new baseDialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen, 1, 1);
			movieDialog.setMovie(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 255, 0, 0, 0, this);
			movieDialog.setContentView(movieDialog.m_FrameLayout);
			movieDialog.setOnDismissListener(d -> movieShowing = false);
			movieDialog.show();
		});
	}

	public void OnClearMovieView() {
		// Needs the dialog that OnSetMovieView made to exist by the time this runs on the UI
		// thread.
		runOnUiThread(() -> movieDialog.dismiss());
	}

	public int OnUpdateMovieView() {
		return movieShowing ? 1 : 0;
	}

	/** 1 when the request is taken, 0 while another purchase is processing */
	public int OnInAppBilling(int msgID, UtilProcessAPI.UtilAPIEnums key_id, String ProductKey) {
		if (isPurchaseProcessing)
			return 0;
		billingMsgID = msgID;
		// Marked busy before payStart, so a second request that arrives meanwhile gets 0.
		setPurchaseProcessingState(true);
		mSdkManager.payStart(ProductKey);
		return 1;
	}

	public void OnSendLTV(int idWidS, int iWidUsdS) {
		// Sent as the event LTV, with the first number as its key and the second as its value.
		SdkManager.getChannel().onEvent("LTV", String.valueOf(idWidS), String.valueOf(iWidUsdS));
	}

	public void OnSetSoundListParaDL(int soundid_dl, int soundid_dl_max) {
		mvLogUtil.i(TAG, "sound list " + soundid_dl + "/" + soundid_dl_max);
		// Every sound is stopped and dropped before a new list arrives; the two counts are only
		// logged.
		for (int i = 0; i < sounds.size(); i++)
			OnStopSound(sounds.keyAt(i));
		sounds.clear();
	}

	public void OnSetSoundListRecordDL(String str, int sound_id, int priority, int loopcnt) {
		Sound s = new Sound();
		s.name = str;
		s.priority = priority;
		s.loop = loopcnt;
		// Only records the sound; nothing is loaded until OnPlaySound.
		sounds.put(sound_id, s);
	}

	public void OnDialog(int dlg, String para) {
		// Passed on unchanged; dialogCenter moves the work to the UI thread.
		dialogCenter.OnDialog(dlg, para);
	}
}
