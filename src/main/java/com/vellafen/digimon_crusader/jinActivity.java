package com.vellafen.digimon_crusader;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.vellafen.digimon_crusader.util.UtilProcessAPI;

// SKELETON: the game helper writes the activity; the engine-services helper writes the
// EventListener section and HttpClient's callbacks.
public class jinActivity extends Activity implements jinNatives.EventListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onCreate2() {
	}

	public void onResume2() {
	}

	public void payError() {
	}

	public void setPurchaseProcessingState(boolean state) {
	}

	public static boolean onKeyDownStub(int keyCode, KeyEvent event) {
		return false;
	}

	// ---- HttpClient's callbacks ----

	public void updateDialogCount(int count) {
	}

	public void closeDialog() {
	}

	public void setIsAppendFilesComplete() {
	}

	public void downloadSuccessFile(String filename, String md5) {
	}

	public void downloadErrorFile(String filename) {
	}

	public int OnExtractFiles(String filename) {
		return 0;
	}

	// ---- jinNatives.EventListener ----

	public void OnMessage(String text) {
	}

	public void OnSysError(String text) {
	}

	public byte[] OnReadFile(String path_name, int start, int length) {
		return null;
	}

	public void OnPlaySound(int type) {
	}

	public void OnStopSound(int type) {
	}

	public boolean OnTestSound(int type) {
		return false;
	}

	public void OnSetVolume(float value) {
	}

	public void OnSetBgmVolume(float value) {
	}

	public void OnSetSeVolume(float value) {
	}

	public int OnGetTextureID(int t) {
		return 0;
	}

	public int OnGetTextureWidth(int t) {
		return 0;
	}

	public int OnGetTextureHeight(int t) {
		return 0;
	}

	public boolean OnRemoveTexture(int t) {
		return false;
	}

	public int OnLoadTexture(String path) {
		return 0;
	}

	public int OnGetReloadCounter() {
		return 0;
	}

	public byte[] OnReadGameData(String key_name, int length) {
		return null;
	}

	public boolean OnWriteGameData(String key_name, byte[] decoded_bytes) {
		return false;
	}

	public int PlayMovie() {
		return 0;
	}

	public int OnGetAppendFiles(int msg_id, String stritem, int max_dl) {
		return 0;
	}

	public void OnGetOndemandFiles(int msg_id, String[] strlist) {
	}

	public String[] getRemainOndemandFileList() {
		return null;
	}

	public void ondemandFileDeleteAll() {
	}

	public void downloadFileDeleteAll() {
	}

	public void OnCopyClipboard(String text) {
	}

	public byte[] OnSjisToUtf8(String s) {
		return null;
	}

	public byte[] OnAesEncDec(byte[] data, int type, int len) {
		return null;
	}

	public void OnUseAutoSleep(int use) {
	}

	public void OnAppFinish() {
	}

	public void OnSetMovieView() {
	}

	public void OnClearMovieView() {
	}

	public int OnUpdateMovieView() {
		return 0;
	}

	public int OnInAppBilling(int msgID, UtilProcessAPI.UtilAPIEnums key_id, String ProductKey) {
		return 0;
	}

	public void OnSendLTV(int idWidS, int iWidUsdS) {
	}

	public void OnSetSoundListParaDL(int soundid_dl, int soundid_dl_max) {
	}

	public void OnSetSoundListRecordDL(String str, int sound_id, int priority, int loopcnt) {
	}

	public void OnDialog(int dlg, String para) {
		dialogCenter.OnDialog(dlg, para);
	}
}
