/*
 * Turns a DownloadInfo into a running HttpHandler: it sets the status, builds the handler with the
 * context's main looper for its callbacks, and runs it on a new named thread. Stopping or
 * cancelling goes through stopOrCancel on the returned handler.
 */
package net.tsz.afinal;

import android.content.Context;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * Starts file downloads; each runs on its own thread and reports to its callback on the main
 * thread.
 */
public class FinalHttp {

	private final Context	mContext;

	public FinalHttp(Context context) {
		mContext = context;
	}

	/**
	 * Downloads info.url into info.fileName. With info.isResume the bytes already in the file are
	 * kept and only the rest is requested. From here on the download's status is downloading.
	 */
	public HttpHandler<File> download(DownloadInfo info, AjaxCallBack<File> callBack) {
		// Set before the thread starts, so the info reads as downloading even while the connection
		// is still being opened.
		info.status = DownloadInfo.STATUS_DOWNLOADING;
		HttpHandler<File> handler = new HttpHandler<File>(mContext.getMainLooper(), info.url, new File(info.fileName),
				info.isResume, callBack);
		// One thread per call; this method sets no limit on how many downloads run at once.
		new Thread(handler, "FinalHttp-download").start();
		return handler;
	}

	/**
	 * State of one download as DownloadService keeps and publishes it.
	 */
	public static class DownloadInfo {
		public static final int	STATUS_DOWNLOADING	= 1;
		public static final int	STATUS_FINISH		= 2;
		public static final int	STATUS_USER_CANCEL	= 3;
		public static final int	STATUS_USER_STOP	= 4;
		public static final int	STATUS_NET_CHANGED	= 5;
		public static final int	STATUS_ERROR		= 6;

		public String			url;
		public String			fileName;
		public boolean			isCancel;
		public boolean			isResume;
		public int				status;
		public long				currentLength;
		public long				fileLength;
		/** Restarts after socket timeouts so far. */
		public int				relinkTime;
		/** Restarts after other failures so far. */
		public int				retryTime;
		public HttpHandler<File>	httpHandler;
	}
}
