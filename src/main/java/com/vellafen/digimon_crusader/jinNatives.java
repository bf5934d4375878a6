/*
 * Bridges Java and the native game engine in the jinJNI library, which is loaded once when the
 * class is initialized. Java code calls the native methods to start, step, feed touches to and end
 * the engine. The private static callbacks can only be reached through JNI, and each one hands its
 * request to the single EventListener stored by setListener. Except PlayMovie, each callback
 * checks that listener first, so with no listener set it does nothing and returns null, 0 or
 * false. The level, purchase and event reports go straight to the channel from SdkManager, and
 * myAesEncDec goes straight to JsonParam; none of these use the listener.
 */
package com.vellafen.digimon_crusader;

import android.util.Log;

import com.vellafen.digimon_crusader.pay.SdkManager;
import com.vellafen.digimon_crusader.util.UtilProcessAPI;
import com.peltavel.downloader.json.JsonParam;

public class jinNatives {
	public static final String TAG = "jinNatives";

	/** 外部イベントの通知先リスナ */
	static private EventListener listener = null;

	/**
	 * 内部関数を呼ぶ先をセットする
	 * @param event_listener
	 */
	public static void setListener(EventListener event_listener) {
		// Replaces the one shared target for all later callbacks; passing null makes every
		// callback a no-op that returns its default.
		listener = event_listener;
	}

	/** JNIライブラリのロード */
	static {
		// Runs when the class is initialized, before any native method can be called; if the
		// library cannot be found, class initialization fails with an UnsatisfiedLinkError.
		System.loadLibrary("jinJNI");
	}

	/**
	 * ゲームエンジン初期化
	 * @param width		画面の幅
	 * @param height	画面の高さ
	 */
	public static native void init(int width, int height);

	/**
	 * ゲームエンジンフレーム処理
	 * @param dt	フレーム間の経過ミリ秒
	 */
	public static native void step(int dt);

	/** ゲームエンジン終了 */
	public static native void GameTerm();

	/** ゲーム状態取得 */
	public static native int GameGetState();

	/** ゲームパート取得 */
	public static native int GameGetPart();

	public static native void backTitleSetEnable();

	public static native int backTitle();
	/**
	 * タッチデータをゲームエンジンへ渡す
	 * @param id	ポインタID
	 * @param _x	クライアント座標x
	 * @param _y	クライアント座標y
	 * @param _tx	UV座標x(0〜1)
	 * @param _ty	UV座標y(0〜1)
	 */
	public static native void GameInputSetTouches(int id, float _x, float _y, float _tx, float _ty);

	/**
	 * タッチリリース処理をゲームエンジンへ通知する
	 * @param _x	クライアント座標x
	 * @param _y	クライアント座標y
	 */
	public static native void GameInputReleaseTouches(float _x, float _y);

	/**
	 * ゲームリクエスト通知
	 * @param request	リクエスト
	 */
	public static native void GameSetAppRequest(int request);
	
	public static native void initSensor();
	
	public static native void SetSensorResult(int axis);	
	
	public static native void initDialog();
	
	public static native void requestDialog();

	public static native void SetBackKeyState(boolean _flag);

	public static native void clearBattle();
	
	// DEFINE MACROS PARA
	public static native int ifdef_NDEBUG();
	public static native int ifdef_DEBUG_RESOURCE();
	public static native int ifdef_DOWNLOAD_LOCATION_TYPE();

	
	/**
	 * The text is always written to the CCLog tag, even when no listener is set, and only then
	 * forwarded.
	 */
	private static void OnMessage(String text) {
		Log.i("CCLog", text);
		if (listener != null) {
			listener.OnMessage(text);
		}
	}

	private static void OnSysError(String text) {
		if (listener != null) {
			listener.OnSysError(text);
		}
	}

	/**
	 * Returns null both when no listener is set and when the read fails, since the interface uses
	 * null for failure.
	 */
	private static byte[] OnReadFile(String path, int offset, int length) {
		byte[] buffer = null;
		if (listener != null) {
			buffer = listener.OnReadFile(path, offset, length);
		}
		return buffer;
	}

	private static void OnPlaySound(int soundIndex) {
		if (listener != null) {
			listener.OnPlaySound(soundIndex);
		}
	}

	private static void OnStopSound(int soundIndex) {
		if (listener != null) {
			listener.OnStopSound(soundIndex);
		}
	}

	/**
	 * With no listener set, the sound is reported as not playing.
	 */
	private static boolean OnTestSound(int soundIndex) {
		return listener == null ? false : listener.OnTestSound(soundIndex);
	}

	private static void OnSetVolume(float volume) {
		if (listener != null) {
			listener.OnSetVolume(volume);
		}
	}

	private static void OnSetBgmVolume(float volume) {
		if (listener != null) {
			listener.OnSetBgmVolume(volume);
		}
	}

	private static void OnSetSeVolume(float volume) {
		if (listener != null) {
			listener.OnSetSeVolume(volume);
		}
	}

	/**
	 * With no listener set, this and the width and height getters below all return 0.
	 */
	private static int OnGetTextureID(int index) {
		int textureID = 0;
		if (listener != null) {
			textureID = listener.OnGetTextureID(index);
		}
		return textureID;
	}

	private static int OnGetTextureWidth(int index) {
		int textureWidth = 0;
		if (listener != null) {
			textureWidth = listener.OnGetTextureWidth(index);
		}
		return textureWidth;
	}

	private static int OnGetTextureHeight(int index) {
		int textureHeight = 0;
		if (listener != null) {
			textureHeight = listener.OnGetTextureHeight(index);
		}
		return textureHeight;
	}

	/**
	 * With no listener set, removal is reported as failed.
	 */
	private static boolean OnRemoveTexture(int index) {
		return listener == null ? false : listener.OnRemoveTexture(index);
	}

	/**
	 * Returns texture ID 0 when no listener is set.
	 */
	private static int OnLoadTexture(String path) {
		int textureID = 0;
		if (listener != null) {
			textureID = listener.OnLoadTexture(path);
		}
		return textureID;
	}

	/**
	 * The counter reads as 0 while no listener is set.
	 */
	private static int OnGetReloadCounter() {
		int reloadCounter = 0;
		if (listener != null) {
			reloadCounter = listener.OnGetReloadCounter();
		}
		return reloadCounter;
	}

	/**
	 * Returns null with no listener set, the same result a failed read gives.
	 */
	private static byte[] OnReadGameData(String path, int length) {
		byte[] buffer = null;
		if (listener != null) {
			buffer = listener.OnReadGameData(path, length);
		}
		return buffer;
	}

	/**
	 * Starts at false, so a missing listener reads as a failed write.
	 */
	private static boolean OnWriteGameData(String path, byte[] data) {
		boolean result = false;
		if (listener != null) {
			result = listener.OnWriteGameData(path, data);
		}
		return result;
	}

	/** ネイティブ側からのムービー再生要求（常に0を返す） */
	private static int PlayMovie() {
		// Unlike the other callbacks it never consults the listener.
		return 0;
	}

	/**
	 * The file count is 0 when no listener is set.
	 */
	private static int OnGetAppendFiles(int msg_id, String stritem, int max_dl) {
		int appendfiles = 0;
		if (listener != null) {
			appendfiles = listener.OnGetAppendFiles(msg_id, stritem, max_dl);
		}
		return appendfiles;
	}

	private static void OnGetOndemandFiles(int msg_id, String[] stritem) {
		if (listener != null) {
			listener.OnGetOndemandFiles(msg_id, stritem);
		}
	}

	/**
	 * Returns null, not an empty array, when no listener is set.
	 */
	private static String[] getRemainOndemandFileList() {
		String[] fileList = null;
		if (listener != null) {
			fileList = listener.getRemainOndemandFileList();
		}
		return fileList;
	}

	/**
	 * Without a listener, neither delete request below removes anything.
	 */
	private static void ondemandFileDeleteAll() {
		if (listener != null) {
			listener.ondemandFileDeleteAll();
		}
	}

	private static void downloadFileDeleteAll() {
		if (listener != null) {
			listener.downloadFileDeleteAll();
		}
	}

	private static void OnCopyClipboard(String copytext) {
		if (listener != null) {
			listener.OnCopyClipboard(copytext);
		}
	}

	/**
	 * Returns null when no listener is set, so no converted bytes are produced.
	 */
	private static byte[] OnSjisToUtf8(String sjistext) {
		byte[] buffer = null;
		if (listener != null) {
			buffer = listener.OnSjisToUtf8(sjistext);
		}
		return buffer;
	}

	/**
	 * Without a listener this returns null, while myAesEncDec below calls JsonParam directly and
	 * works with no listener.
	 */
	private static byte[] OnAesEncDec(byte[] data, int mode, int length) {
		byte[] buffer = null;
		if (listener != null) {
			buffer = listener.OnAesEncDec(data, mode, length);
		}
		return buffer;
	}

	private static void OnUseAutoSleep(int flag) {
		if (listener != null) {
			listener.OnUseAutoSleep(flag);
		}
	}

	private static void OnAppFinish() {
		if (listener != null) {
			listener.OnAppFinish();
		}
	}

	private static void OnSetMovieView() {
		if (listener != null) {
			listener.OnSetMovieView();
		}
	}

	private static void OnClearMovieView() {
		if (listener != null) {
			listener.OnClearMovieView();
		}
	}

	private static int OnUpdateMovieView() {
		int result = 0;
		if (listener != null) {
			result = listener.OnUpdateMovieView();
		}
		return result;
	}

	/**
	 * Returns 0 when no listener is set; the API id and product key are passed through unchanged.
	 */
	private static int OnInAppBilling(int msg_id, UtilProcessAPI.UtilAPIEnums apiID, String product_key) {
		int result = 0;
		if (listener != null) {
			result = listener.OnInAppBilling(msg_id, apiID, product_key);
		}
		return result;
	}

	private static void OnSendLTV(int sendId, int iParam) {
		if (listener != null) {
			listener.OnSendLTV(sendId, iParam);
		}
	}

	private static void OnSetSoundListParaDL(int soundid_dl, int soundid_dl_max) {
		if (listener != null) {
			listener.OnSetSoundListParaDL(soundid_dl, soundid_dl_max);
		}
	}

	private static void OnSetSoundListRecordDL(String resourceName, int soundIndex, int code, int loop) {
		if (listener != null) {
			listener.OnSetSoundListRecordDL(resourceName, soundIndex, code, loop);
		}
	}

	/**
	 * Public, unlike the other callbacks, so Java code can also post dialog commands through the
	 * same listener.
	 */
	public static void OnDialog(int cmd, String str) {
		if (listener != null) {
			listener.OnDialog(cmd, str);
		}
	}

	/**
	 * リスナ
	 */
	public interface EventListener {
		/**
		 * メッセージの出力を通知する
		 * @param text 出力文字列
		 */
		void OnMessage(String text);
		/**
		 * システムエラーを通知する
		 * @param text エラー文字列
		 */
		void OnSysError(String text);
		/**
		 * ファイル読み込み要求
		 * @param path_name	ファイルパス
		 * @param start		読み込み開始位置
		 * @param length	読み込みバイト数
		 * @return	ファイルの中身のバイトデータ(失敗したときはnull)
		 */
		byte[] OnReadFile(String path_name, int start, int length);

		/**
		 * 効果音再生要求
		 * @param type 効果音の種類
		 */
		void OnPlaySound(int type);
		/**
		 * 効果音停止要求
		 * @param type 効果音の種類
		 */
		void OnStopSound(int type);
		/**
		 * 効果音が再生されているか調べる
		 * @param type	効果音の種類
		 * @return		true=再生されている, false=されていない
		 */
		boolean OnTestSound(int type);
		/**
		 * 音量を設定する
		 * @param value	音量(0.0〜1.0)
		 */
		void OnSetVolume(float value);
		/**
		 * BGM音量を設定する
		 * @param value	音量(0.0〜1.0)
		 */
		void OnSetBgmVolume(float value);
		/**
		 * 効果音音量を設定する
		 * @param value	音量(0.0〜1.0)
		 */
		void OnSetSeVolume(float value);
		/**
		 * テクスチャIDの取得
		 * @param t テクスチャの種類
		 * @return テクスチャID
		 */
		int OnGetTextureID(int t);
		/**
		 * テクスチャ横幅の取得
		 * @param t テクスチャの種類
		 * @return テクスチャ横幅
		 */
		int OnGetTextureWidth(int t);
		/**
		 * テクスチャ縦幅の取得
		 * @param t テクスチャの種類
		 * @return テクスチャ縦幅
		 */
		int OnGetTextureHeight(int t);
		/**
		 * テクスチャの削除
		 * @param t テクスチャの種類
		 */
		boolean OnRemoveTexture(int t);
		/**
		 * テクスチャの読み込み要求
		 * @param path テクスチャのパス
		 * @return テクスチャID
		 */
		int OnLoadTexture(String path);
		/**
		 * 回数を取得
		 * @return 回数
		 */
		int OnGetReloadCounter();
		/**
		 * データの読み込み
		 * @param key_name	キー名とかの類(ファイル名ではなく)
		 * @param length	読み込みバイト数
		 * @return	読み込んだデータ
		 */
		byte[] OnReadGameData(String key_name, int length);
		/**
		 * データの書き出し
		 * @param key_name			キー名とかの類(ファイル名ではなく)
		 * @param decoded_bytes		書き出すデータ
		 * @return	true=成功
		 */
		boolean OnWriteGameData(String key_name, byte[] decoded_bytes);
		/**
		 * ムービー再生リクエスト
		 */
		public int PlayMovie();

		public int OnGetAppendFiles(int msg_id, String stritem, int max_dl);

		public void OnGetOndemandFiles(int msg_id, String[] strlist);

		public String[] getRemainOndemandFileList();

		public void ondemandFileDeleteAll();

		public void downloadFileDeleteAll();

		public void OnCopyClipboard(String text);

		byte[] OnSjisToUtf8(String s);

		byte[] OnAesEncDec(byte[] data, int type, int len);

		void OnUseAutoSleep(int use);

		void OnAppFinish();

		void OnSetMovieView();

		void OnClearMovieView();

		int OnUpdateMovieView();

		public int OnInAppBilling(int msgID, UtilProcessAPI.UtilAPIEnums key_id, String ProductKey);

		public void OnSendLTV(int idWidS, int iWidUsdS);

		public void OnSetSoundListParaDL(int soundid_dl, int soundid_dl_max);

		public void OnSetSoundListRecordDL(String str, int sound_id, int priority, int loopcnt);

		public void OnDialog(int dlg, String para);

	}

	/****************************
	 * ExtractFiles
	 * 圧縮ファイルを解凍する
	 * @param _path		展開先の場所
	 ****************************/
	public static native int ExtractFiles(String _path);
	public static native void SetInAppBillingResultData(int _msg_id, int _result);

	/**
	 * Each report looks up the channel on every call, so it goes to whatever SdkManager.getChannel
	 * returns at that moment.
	 */
	public static void startLevel(String level) {
		SdkManager.getChannel().startLevel(level);
	}

	public static void failLevel(String level) {
		SdkManager.getChannel().failLevel(level);
	}

	public static void finishLevel(String level) {
		SdkManager.getChannel().finishLevel(level);
	}

	/**
	 * Item name, count and price are passed to the channel unchanged; use below does the same.
	 */
	public static void buy(String item, int amount, double price) {
		SdkManager.getChannel().buy(item, amount, price);
	}

	public static void use(String item, int amount, double price) {
		SdkManager.getChannel().use(item, amount, price);
	}

	public static void setPlayerLevel(int level) {
		SdkManager.getChannel().setPlayerLevel(level);
	}

	public static void onEvent(String activity, String label, String note) {
		SdkManager.getChannel().onEvent(activity, label, note);
	}

	/**
	 * Skips the listener and calls JsonParam.myAesEncDec directly with the same data, flag and
	 * length.
	 */
	public static byte[] myAesEncDec(final byte[] _data, int _encode_flag, int _data_len) {
		return JsonParam.myAesEncDec(_data, _encode_flag, _data_len);
	}
}
