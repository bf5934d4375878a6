/*
 * Downloads a queue of files in parallel, checks each against an expected MD5 and reports the
 * outcome to jinActivity. request() fills m_Dictionary, keyed by filename, before the task runs.
 * doInBackground then starts one worker thread per entry in a free slot out of
 * maxDownloadThreadCount slots. Each slot owns a reusable buffer (bb), a byte count (filesize) and
 * a busy flag. A worker fetches the body into its slot, writes it out and hashes it, then frees
 * the slot. The task ends once every slot is idle, and onPostExecute closes the progress dialog.
 */
package com.vellafen.digimon_crusader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class HttpClient extends AsyncTask<String, Integer, Long>  {
	jinActivity context;
	int dl_count;
	int complete_count;
	int fail_count;
	Map<String, Map<String, String>> m_Dictionary;

	/**
	 * These arrays are static, so constructing another HttpClient replaces them for every
	 * instance; filesize is per instance.
	 */
	static ByteBuffer[] bb;
	int filesize[];
	/**
	 * 1 on API level 10 and below, otherwise 2. It scales the slot buffer (2 MiB to 4 MiB) and the
	 * read buffer (10 KiB to 20 KiB).
	 */
	static final int memorymagnification;
	/**
	 * Every constructor overwrites this, and the loops use it as the slot count, so it must equal
	 * the current array lengths.
	 */
	static int maxDownloadThreadCount = 3;
	/**
	 * A slot is marked busy by doInBackground before its thread starts and freed by onDownload
	 * once the write and MD5 check are done.
	 */
	static boolean[] isActiveThread;
	static{
		if(Build.VERSION.SDK_INT <= 10){
			memorymagnification = 1;
		}else{
			memorymagnification = 2;
		}
	}
	public HttpClient(jinActivity jactivity, int maxThreadCountInParallel) {
		mvLogUtil.v("httpclient", "cachemagnification = " +memorymagnification +" : thread count = "+ maxThreadCountInParallel);
		maxDownloadThreadCount = maxThreadCountInParallel;

		// 2048 × 1024 = 2,097,152 bytes per slot before magnification.
		final int chnk = 2048 *1024;
		isActiveThread = new boolean[maxThreadCountInParallel ];
		bb = new ByteBuffer[maxThreadCountInParallel ];
		filesize = new int[maxThreadCountInParallel ];

		{
			for(int i = 0; i < maxThreadCountInParallel ; i++){
					bb[i] = ByteBuffer.allocateDirect( chnk * memorymagnification);
					filesize[i] = 0;
					isActiveThread[i] = false;
			}
		}

		context = jactivity;
		m_Dictionary = new HashMap<String, Map<String, String>>();
		this.CounterReset();
	}

	public void CounterReset() {
		complete_count = 0;
		fail_count = 0;
		dl_count = 0;
	}

	/**
	 * bb must not be used after this, so call it only when no download is running.
	 */
	public void close() {
			for(int i = 0; i < maxDownloadThreadCount ; i++){
				bb[i].clear();
				bb[i] = null;
			}
			System.gc();
	}

	@Override
	protected Long doInBackground(String... params) {
		int thread_cnt = maxDownloadThreadCount;
		for (final Map.Entry<String, Map<String, String>> e : m_Dictionary
				.entrySet()) {
			// Scans the slots round-robin from 0 for each entry. It marks a free slot busy before
			// starting the thread, so the next entry cannot take the same slot. With 3 busy slots,
			// one full pass waits 3 × 100 ms = 300 ms.
			for(int i = 0 ;;){
				if(isActiveThread[i] == false){
					// Copied into a final local so the anonymous Runnable can capture it.
					final int inactive_thread = i;
					isActiveThread[i] = true;
					new Thread(new Runnable(){
						@Override
						public void run() {
							onDownload(e.getValue().get("request"),
									e.getValue().get("filename"), inactive_thread);
							// Called from the worker thread; onProgressUpdate then delivers the
							// current complete_count on the UI thread.
							publishProgress(complete_count);
							mvLogUtil.d("HttpClient", "downloaded : " + e.getValue().get("filename"));
						}
					}).start();
					break;
				}
				i=(i+1)%thread_cnt;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					// An interrupt closes the dialog but does not stop the loop.
					context.closeDialog();
					e1.printStackTrace();
				}
			}
		}

		// Polls every 100 ms until no slot is busy, so onPostExecute runs only after every worker
		// has finished.
		for(;;){
			boolean finishFlag = true;
			for(int i = 0; i < maxDownloadThreadCount; i++){
				if(isActiveThread[i] == true) finishFlag = false;
			}
			if(finishFlag == true) break;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				context.closeDialog();
				e1.printStackTrace();
			}

		}
		// After this, the instance holds no queue; an AsyncTask can run only once anyway.
		m_Dictionary = null;
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		context.updateDialogCount(values[0]);
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		context.closeDialog();
		context.setIsAppendFilesComplete();
		mvLogUtil.d("HttpClient", "AppendFilesDownload : Finished!");

	}

	/**
	 * Must be called before the task executes, since doInBackground iterates the map. A repeated
	 * filename replaces the earlier entry, yet dl_count still goes up.
	 */
	public void request(String request, String filename, String md5) {
		Log.i("Download", request);

		Map<String, String> item = new HashMap<String, String>();
		item.put("request", request);
		item.put("filename", filename);
		item.put("md5", md5);
		m_Dictionary.put(filename, item);
		dl_count++;
	}

	/**
	 * A filesize of 0 counts as failure, which also covers a 200 response with an empty body. The
	 * busy flag is cleared last so no other entry can reuse this slot's buffer while it is still
	 * being written or hashed.
	 */
	private void onDownload(String request, String filename, int activethreadno) {
		bb[activethreadno].clear();
		bb[activethreadno].position(0);
		filesize[activethreadno] = 0;
		fileRequest(request, activethreadno);

		if (filesize[activethreadno] != 0) {
			onSuccess(filename, activethreadno);

		} else {
			onError("error", filename);
		}
		isActiveThread[activethreadno] = false;
	}

	/**
	 * Entries are not removed as they finish, so during a run this is true only for names never
	 * requested.
	 */
	public boolean isDLFinish(String filename) {
		return m_Dictionary.get(filename) == null;
	}

	public boolean isDLFinishAll(){
		return m_Dictionary.size() == 0;
	}
	/**
	 * Writes the body under storedName, then compares the slot's MD5 with the expected value,
	 * ignoring case. Only after a match is the success reported, the counter raised and an .mva
	 * file extracted, using its original name.
	 */
	private void onSuccess(String filename, int activethreadno) {
		String _tname = storedName(filename);
		boolean res = writeFile(_tname, activethreadno);
		if (res) {
			String current_md5 = getMD5(activethreadno);
			String md5 = m_Dictionary.get(filename).get("md5");
			if (md5.equalsIgnoreCase(current_md5)) {
				mvLogUtil.d("HttpClient", "check md5: OK");
				context.downloadSuccessFile(filename, md5);
				// Guarded by this because several worker threads update the counter concurrently.
				synchronized (this) { complete_count++; }
				if(filename.endsWith(".mva")){
					int result = context.OnExtractFiles(filename);
					mvLogUtil.d("HttpClient", "Extract Files result = " + result);
				}
			} else {
				mvLogUtil.d("HttpClient", "check md5: FAILURE");
				onError("md5", filename);
			}
		} else {
			onError("write", filename);
		}
	}

	/** the name a file is stored under: "a.mva" as "a.$$$" */
	static String storedName(String filename) {
		// The check is case-sensitive, so a name ending in ".MVA" is stored unchanged.
		if(filename.endsWith(".mva"))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(filename);
			sb.delete(sb.length()-3 , sb.length());
			sb.append("$$$");
			return sb.toString();
		}
		return filename;
	}

	private void onError(String error, String filename) {
		context.downloadErrorFile(filename);
		// Same lock as complete_count, since failures come from several worker threads.
		synchronized (this) { fail_count++; }
	}

	/**
	 * The body goes into bb and filesize for the slot, and the return value is always null. A
	 * response other than 200, or one larger than the slot, leaves filesize at 0.
	 */
	private byte[] fileRequest(final String uri, int activethreadno) {
		int responseCode = 0;
		HttpURLConnection hURLClient = null;
		// 10240 × 2 = 20480 bytes per read on API level 11 and above.
		final int BUFFER_SIZE = 10240 * memorymagnification;
		try {
			URL url = new URL(uri);
			hURLClient = (HttpURLConnection) url.openConnection();
			// Gives a 3 s connect timeout and a 10 s timeout per read.
			hURLClient.setConnectTimeout(3000);
			hURLClient.setReadTimeout(10000);
			hURLClient.setRequestMethod("GET");
			hURLClient.connect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// If connecting failed, responseCode stays 0 and the body is skipped.
			responseCode = hURLClient.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (responseCode == 200) {
			InputStream is = null;
			try {
				is = hURLClient.getInputStream();
					byte[] buf = new byte[BUFFER_SIZE];
					for (;;) {
						int size = is.read(buf);
						if (size == -1) {
							break;
						}
						// A response larger than the slot's capacity (2 MiB or 4 MiB) fails.
						bb[activethreadno].put(buf, 0, size);
						filesize[activethreadno] += size;
					}
			} catch (BufferOverflowException e) {
				// A body that outgrows the slot resets the count to 0, so onDownload reports an
				// error. Other read errors keep the bytes already counted, and such a partial body
				// goes on to the MD5 check.
				filesize[activethreadno] = 0;
			} catch (IllegalStateException e) {
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
			}
			mvLogUtil.d("HttpClient", "SC_OK thread = " + activethreadno);

		} else if (responseCode == 404) {
			mvLogUtil.d("HttpClient", "SC_NOT_FOUND");
		} else if (responseCode == 408) {
			mvLogUtil.d("HttpClient", "SC_REQUEST_TIMEOUT");
		}

		hURLClient.disconnect();
		return null;
	}

	/**
	 * Synchronized on this, so only one slot writes at a time. It chooses the location the same
	 * way GameResourceHelper.getOutputStream does.
	 */
	public synchronized boolean writeFile(String filename, int activethreadno){
		boolean result = false;
		mvLogUtil.v("HttpClient", "writeFile start thread = " + activethreadno);

		FileOutputStream fos = null;
		try {
			if (GameResourceHelper.isHadCDCard()) {
				String fname = GameResourceHelper.getCDCardPath()+ "/" + filename;
				fos = new FileOutputStream(new File(fname));
			} else {
				fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			}
			if(bb[activethreadno].hasArray()){
				fos.write(bb[activethreadno].array(), 0, filesize[activethreadno]);
			}else{
				final FileChannel ch = fos.getChannel();
				// flip sets the limit to the bytes stored and the position to 0, so the channel
				// writes exactly the body.
				bb[activethreadno].flip();
				ch.write(bb[activethreadno]);
			}
			fos.flush();
			mvLogUtil.v("HttpClient", "writeFile flash thread = " + activethreadno);
			result = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}finally{
			try{
				if(fos != null){
					fos.close();
				}
			}
			catch(Exception e){

			}
			System.gc();
		}
		return result;
	}

	/**
	 * Returns null when the slot holds nothing; otherwise returns 32 lowercase hex digits.
	 */
	public String getMD5 (int activethreadno){
		String hash_str = null;
		if(filesize[activethreadno] != 0){
			StringBuilder strbuffer = new StringBuilder(32);
			try{
				MessageDigest mdigest = MessageDigest.getInstance("MD5");
				byte[] md5hash;
				if(bb[activethreadno].hasArray()){
					mdigest.update(bb[activethreadno].array(), 0, filesize[activethreadno]);
					md5hash = mdigest.digest();
				}else{
					// For a buffer with no accessible array, the body is copied out from position
					// 0; exactly filesize bytes are read.
					byte[] file = new byte[filesize[activethreadno]];
					bb[activethreadno].position(0);
					bb[activethreadno].get(file);
					md5hash = mdigest.digest(file);
				}
				for(final byte b : md5hash){
					// Masking makes the byte unsigned, e.g. -1 becomes 255 ("ff"), and 10 is
					// padded to "0a" so each byte gives two digits.
					int value = b&0xff;
					if(value < 16){
						strbuffer.append("0") ;
					}
					strbuffer.append(Integer.toHexString(value));
				}
				hash_str = strbuffer.toString();
			}
			catch(NoSuchAlgorithmException e){
			}
		}
		return hash_str;
	}

	public int getDownloadFailureCount(){
		return fail_count;
	}
}
