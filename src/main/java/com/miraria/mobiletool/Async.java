package com.miraria.mobiletool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.AsyncTask;

import com.miraria.control.EventPool;

/**
 * Downloads url to localFile in the background. Progress events carry the percentage; the
 * complete event fires once the whole file is written.
 */
public class Async extends AsyncTask<String, Integer, Boolean> {
	private final String url;
	private final String localFile;
	private EventPool.OperateEventListener progressListener;
	private EventPool.OperateEventListener completeListener;
	/** total and downloaded bytes */
	public long length;
	public long curSize;

	public Async(String url, String localFile) {
		this.url = url;
		this.localFile = localFile;
	}

	public void setOnProgressUpdateListener(EventPool.OperateEventListener l) {
		progressListener = l;
	}

	public void setOnDownloadCompleteListener(EventPool.OperateEventListener l) {
		completeListener = l;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// This is -1 when the server sends no length, and progress then stays at 0.
			length = conn.getContentLength();
			File file = new File(localFile);
			if (file.getParentFile() != null) {
				// Creates any missing folders so the FileOutputStream can open the file.
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				int last = -1;
				// Cancelling stops between reads. The partial file stays on disk, and no complete
				// event fires.
				while (!isCancelled() && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					curSize += n;
					// curSize * 100 is a long, so large files do not overflow: 1.5 MB of 3 MB
					// gives 50.
					int pos = length > 0 ? (int) (curSize * 100 / length) : 0;
					// Publishes only when the whole percentage changes, so there are at most 101
					// updates.
					if (pos != last) {
						last = pos;
						publishProgress(pos);
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			return !isCancelled();
		} catch (Exception e) {
			// A failure in connecting, reading or writing returns false, and then no complete
			// event fires.
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// AsyncTask runs this on the main thread, so the listener may touch views.
		fire(progressListener, values[0]);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok) {
			// Also on the main thread. The para is the local file path.
			fire(completeListener, localFile);
		}
	}

	private static void fire(EventPool.OperateEventListener l, Object para) {
		if (l != null) {
			l.Operate(new EventPool().new OperateEvent(para));
		}
	}
}
