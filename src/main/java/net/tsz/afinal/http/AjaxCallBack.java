/*
 * Every method is a no-op by default, so a subclass overrides only the events it needs;
 * HttpHandler posts onLoading zero or more times before the single ending call.
 */
package net.tsz.afinal.http;

/**
 * Download callbacks, delivered on the main thread by {@link HttpHandler}. Exactly one of
 * onSuccess, onUserStop, onUserCancel, onNetChange or onFailure ends a download.
 */
public abstract class AjaxCallBack<T> {

	/** Total size (bytes already on disk included) and bytes on disk so far. */
	public void onLoading(long count, long current) {
	}

	/**
	 * The value passed is the downloaded File, cast to T by HttpHandler, so T should be File.
	 */
	public void onSuccess(T t) {
	}

	/** Stopped by the user; the partial file is kept. */
	public void onUserStop(Throwable t, int errorNo, String strMsg) {
	}

	/** Cancelled by the user; the partial file is already deleted. */
	public void onUserCancel(Throwable t, int errorNo, String strMsg) {
	}

	/** Stopped because the network changed; the partial file is kept. */
	public void onNetChange(Throwable t, int errorNo, String strMsg) {
	}

	/** errorNo is the HTTP status when the server refused the request, else 0. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
