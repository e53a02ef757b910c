/*
 * Stores user actions on points of interest as offline tasks in a local database and replays them
 * to the server one at a time, reporting progress to registered listeners. These actions are
 * want-to-go, been add or cancel, and comments, with Weibo and QQ-zone shares handled the same way
 * when sent. Public calls run on the thread that owns MainHandler, which passes work to a dispatch
 * thread. The dispatch thread keeps the list of pending task ids, reads and writes the DAO, and
 * feeds tasks singly to an HTTP thread; each response comes back to the dispatch thread, which
 * starts the next task. A nonzero send token ties one run together: the main side keeps it in
 * mSendToken, the dispatch side in mDispatchToken, and messages carrying an outdated token are
 * ignored. Shutdown travels main, dispatch, HTTP, dispatch, then main, before both worker loopers
 * quit.
 */
package com.torbelio.android.cityguide.http.offline;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.torbelio.android.cityguide.context.CityGuideIntent;
import com.torbelio.android.cityguide.db.OfflineTaskDao;
import com.torbelio.android.cityguide.db.domain.PoiOfflineTask;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.PoiBeenAddResponse;
import com.torbelio.android.cityguide.http.response.PoiCommentResponse;
import com.torbelio.android.cityguide.http.response.PoiFeelingResponse;
import com.torbelio.android.cityguide.http.response.QyerResponse;
import com.torbelio.android.cityguide.http.response.SinaUpdateResponse;
import com.torbelio.android.cityguide.http.response.TencentAddShareResp;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.lib.http.request.HttpTaskRequest;
import com.torbelio.lib.http.response.HttpTaskByteResponse;
import com.torbelio.lib.http.response.HttpTaskJsonResponse;
import com.torbelio.lib.http.response.HttpTaskResponse;
import com.torbelio.lib.http.response.HttpTaskStreamResponse;
import com.torbelio.lib.http.response.HttpTaskTextResponse;
import com.torbelio.lib.http.task.HttpTaskUtil;
import com.torbelio.lib.http.task.client.HttpTaskClient;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.util.IOUtil;
import com.torbelio.lib.util.LogManager;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Offline Task Manager<br>
 * <li>1.. poi wantgo add task
 * <li>2.. poi is been add task
 * <li>3.. poi is been delete task
 * <li>4.. poi comment add-update task
 * <li>5.. sina weibo update task
 * <li>6.. qzone share task
 */
public class OfflineTaskManager {

    /**
     * Log tag used when an HTTP call throws.
     */
    private final String TAG = "OfflineTaskManager";

    /**
     * Context from the first getInstance call, used for preferences, network checks, broadcasts
     * and the DAO.
     */
    private Context mContext;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * first calls getInstance; all listener callbacks happen there.
     */
    private MainHandler mMainHandler;
    /**
     * Runs on its own HandlerThread; every DAO access and every change to the pending-id list
     * happens on this thread.
     */
    private OfflineTaskDispatchHandler mDispatchHandler;
    /**
     * Runs on a second HandlerThread so that blocking network calls stay off the dispatch thread.
     */
    private OfflineTaskHttpReqHandler mHttpHandler;

    /**
     * Listeners are notified in registration order; registerListener refuses null and duplicates,
     * and the list is cleared on shutdown.
     */
    private List<OfflineTaskUpdateListener> mCallbacks;

    /** Token of the current send loop, zero means no send */
    private int mSendToken;

    /**
     * Single instance; releaseInstance shuts it down and clears it, so the next getInstance builds
     * fresh threads.
     */
    private static OfflineTaskManager mOfflineTaskManager;

    /**
     * Starts two HandlerThreads that live until the shutdown chain quits their loopers;
     * MainHandler binds to the calling thread, which therefore needs a Looper.
     */
    private OfflineTaskManager(Context context) {
        mContext = context;
        mCallbacks = new LinkedList<OfflineTaskManager.OfflineTaskUpdateListener>();
        mMainHandler = new MainHandler();

        HandlerThread dispatchThread = new HandlerThread("OfflineTaskManager dispatch loop");
        dispatchThread.start();
        mDispatchHandler = new OfflineTaskDispatchHandler(mContext, dispatchThread.getLooper());

        HandlerThread httpThread = new HandlerThread("OfflineTaskManager http loop");
        httpThread.start();
        mHttpHandler = new OfflineTaskHttpReqHandler(mContext, httpThread.getLooper());
    }

    /**
     * Creates the instance lazily; the context from the first call is kept and later contexts are
     * ignored.
     */
    public static OfflineTaskManager getInstance(Context context) {
        if (mOfflineTaskManager == null) {
            mOfflineTaskManager = new OfflineTaskManager(context);
        }
        return mOfflineTaskManager;
    }

    /**
     * True from updateSendToken until a stop, token error, zero-total update or shutdown resets
     * the token on the main side.
     */
    public boolean isSending() {
        return mSendToken != 0;
    }

    private void resetToken() {
        mSendToken = 0;
    }

    /**
     * register OfflineTaskUpdateListener
     * 
     * @param lisn
     */
    public void registerListener(OfflineTaskUpdateListener lisn) {
        if (lisn != null && !mCallbacks.contains(lisn)) {
            mCallbacks.add(lisn);
        }
    }

    /**
     * unregister OfflineTaskUpdateListener
     * 
     * @param lisn
     */
    public void unRegisterListener(OfflineTaskUpdateListener lisn) {
        if (lisn != null) {
            mCallbacks.remove(lisn);
        }
    }

    /**
     * Asynchronous acquisition remaining tasks
     * 
     * @param uid
     * @param watcher
     */
    public void AsyncGetOfflineTaskState(int uid, OfflineTaskStateWatcher watcher) {
        // A uid of 0 is dropped here, so the watcher gets no callback at all.
        if (uid != 0) {
            mDispatchHandler.sendTaskWatcherMsg(watcher, uid);
        }
    }

    /**
     * Only called from MainHandler after the caller has checked the token.
     */
    private void cabllbackListenerUpdate(int toal, int succeed) {
        for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.get(i).onTaskUpdate(toal, succeed);
        }
    }

    private void callbackListenerTokenError(int toal) {
        for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.get(i).onTokenError(toal);
        }
    }

    private void callbackListenerStop(int toal) {
        for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.get(i).onTaskStop(toal);
        }
    }

    private void callbackListenerShutdown() {
        for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.get(i).onShutdown();
        }
    }

    /**
     * Poi wantgo add task
     * 
     * @param accessToken
     * @param poiid
     * @param isWantgo
     */
    public void savePoiWantgoTask(int uid, String accessToken, int poiid, boolean isWantgo) {
        // One task type covers both values of isWantgo; the flag travels with the task and goes
        // into the request.
        PoiOfflineTask task = new PoiOfflineTask();
        task.setType(PoiOfflineTask.TYPE_POI_WANTGO);
        task.setUid(uid);
        task.setPoiid(poiid);
        task.setWantgo(isWantgo);
        sendTask(task, uid, accessToken);
        // The broadcast goes out at once, before the task is stored or sent, so the change is
        // visible even while offline.
        CityGuideIntent.sendPoiWantGoBroadcast(mContext, poiid, isWantgo);
    }

    /**
     * Poi been add task
     * 
     * @param accessToken
     * @param poiid
     * @param isBeen
     */
    public void savePoiBeenTask(int uid, String accessToken, int poiid, boolean isBeen) {
        PoiOfflineTask task = new PoiOfflineTask();
        // Adding and cancelling use different task types, which later select different requests
        // and response classes.
        if (isBeen) {
            task.setType(PoiOfflineTask.TYPE_POI_BEEN_ADD);
        } else {
            task.setType(PoiOfflineTask.TYPE_POI_BEEN_CANCEL);
        }
        task.setUid(uid);
        task.setPoiid(poiid);
        task.setBeen(isBeen);
        sendTask(task, uid, accessToken);
        CityGuideIntent.sendPoiBeenBroadcast(mContext, poiid, isBeen);
    }

    /**
     * Queues a comment add or update with its star rating; unlike the other save methods it sends
     * no broadcast.
     */
    public void saveUserPoiCommentTask(int uid, String accessToken, int poiid, String content, int star) {
        PoiOfflineTask task = new PoiOfflineTask();
        task.setType(PoiOfflineTask.TYPE_POI_COMMENT);
        task.setUid(uid);
        task.setPoiid(poiid);
        task.setComment(content);
        task.setStar(star);
        sendTask(task, uid, accessToken);
    }

    /**
     * Start offline task sending
     * 
     * @param uid
     * @param accessToken
     */
    public void startSend(int uid, String accessToken) {
        // Does nothing if a run is already active or the network is unusable under the Wi-Fi-only
        // preference; otherwise a null task with a fresh token makes the dispatch thread load
        // every stored task for uid and start sending.
        if (!isSending() && checkNetStateByUserConfig()) {
            mDispatchHandler.sendTaskSaveMsg(null, uid, accessToken, updateSendToken());
        }
    }

    /**
     * Chooses the token the save message carries: the current one adds the task to the active run,
     * a fresh one starts a run when the network allows, and zero (mSendToken while idle) only
     * stores the task and reports the stored count.
     */
    private void sendTask(PoiOfflineTask task, int uid, String accessToken) {
        if (isSending()) {
            mDispatchHandler.sendTaskSaveMsg(task, uid, accessToken, mSendToken);
        } else {
            if (checkNetStateByUserConfig()) {
                mDispatchHandler.sendTaskSaveMsg(task, uid, accessToken, updateSendToken());
            } else {
                mDispatchHandler.sendTaskSaveMsg(task, uid, accessToken, mSendToken);
            }

        }
    }

    /**
     * Any nonzero identity hash serves as a run id; responses are compared against it to drop
     * those from an older run.
     */
    private int updateSendToken() {
        mSendToken = new Object().hashCode();
        return mSendToken;
    }

    /**
     * Shutdown is asynchronous, so listeners still receive onShutdown from the old instance after
     * the field is cleared here.
     */
    public static void releaseInstance() {
        if (mOfflineTaskManager != null) {
            mOfflineTaskManager.shutdown();
        }
        mOfflineTaskManager = null;
    }

    /**
     * Stop all tasks
     */
    public void stopTaskIfSending() {
        // Clearing the token first makes any update or token-error message still queued from this
        // run be ignored on arrival; the dispatch side then reports the stored count through
        // onTaskStop.
        if (isSending()) {
            resetToken();
            mDispatchHandler.sendTaskStopMsg();
        }
    }

    /**
     * Stop all tasks Broadcast OfflineTaskUpdateListener.onShutdown && Quit offline task handler loop
     */
    public void shutdown() {
        // Listeners hear onShutdown only after the HTTP client has shut down, and the worker
        // loopers are quit last.
        resetToken();
        mDispatchHandler.sendTaskShutdownMsg();
    }

    /**
     * 根据用户配置(仅WiFi同步)判断当前网络是否可以发送
     * 
     * @return
     */
    private boolean checkNetStateByUserConfig() {
        // With the Wi-Fi-only preference set, any non-Wi-Fi connection counts as unusable.
        boolean isWifiConfig = AppConfigPrefs.getInstance(mContext).isAsyncDataInWifi();

        return isWifiConfig ? DeviceUtil.isWifiNetWork(mContext) : DeviceUtil.isNetworkEnable(mContext);
    }

    /**
     * Receives results from the dispatch thread on the main side and checks them against
     * mSendToken before notifying listeners.
     */
    private class MainHandler extends Handler {

        /**
         * These what-codes belong to this handler only; the other two handlers reuse the same
         * small integers with different meanings.
         */
        private static final int MSG_WHAT_TASK_STATE_WATCHER = 1;
        private static final int MSG_WHAT_TASK_STATE_UPDATE = 2;
        private static final int MSG_WHAT_TASK_TOKEN_ERROR = 3;
        private static final int MSG_WHAT_TASK_STOP = 4;
        private static final int MSG_WHAT_TASK_SHUTDOWN = 5;

        public MainHandler() {

        }

        /**
         * Broadcast the offline task status update
         * 
         * @param total
         * @param success
         */
        public void sendTaskUpdateMsg(int total, int success, int sendToken) {
            // The total, sent count and token go in an object because arg1 and arg2 hold only two
            // ints; the stop and token-error messages pack total in arg1 and token in arg2.
            TaskUpdateMsgObj obj = new TaskUpdateMsgObj();
            obj.totalCount = total;
            obj.sendCount = success;
            obj.sendToken = sendToken;
            sendMessage(obtainMessage(MSG_WHAT_TASK_STATE_UPDATE, obj));
        }

        public void sendTaskTokenErrorMsg(int total, int sendToken) {
            sendMessage(obtainMessage(MSG_WHAT_TASK_TOKEN_ERROR, total, sendToken));
        }

        public void sendTaskStopMsg(int total, int sendToken) {
            sendMessage(obtainMessage(MSG_WHAT_TASK_STOP, total, sendToken));
        }

        /**
         * Broadcast offline tasks to an end
         */
        public void sendTaskShutdownMsg() {
            sendEmptyMessage(MSG_WHAT_TASK_SHUTDOWN);
        }

        public void sendTaskWatcherMsg(OfflineTaskStateWatcher watcher, int toalCaount, int succeedCaount) {
            TaskWatcherMsgObj msgObj = new TaskWatcherMsgObj();
            msgObj.watcher = watcher;
            msgObj.totalCount = toalCaount;
            msgObj.sendCount = succeedCaount;
            sendMessage(obtainMessage(MSG_WHAT_TASK_STATE_WATCHER, msgObj));
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_TASK_STATE_WATCHER) {
                handleTaskWatcherMsg(msg);
            } else if (msg.what == MSG_WHAT_TASK_STATE_UPDATE) {
                handleTaskStateUpdateMsg(msg);
            } else if (msg.what == MSG_WHAT_TASK_TOKEN_ERROR) {
                handleTaskTokenErrorMsg(msg);
            } else if (msg.what == MSG_WHAT_TASK_STOP) {
                handleTaskStopMsg(msg);
            } else if (msg.what == MSG_WHAT_TASK_SHUTDOWN) {
                handleTaskShutdownMsg();
            }
        }

        private void handleTaskWatcherMsg(Message msg) {
            TaskWatcherMsgObj msgobj = (TaskWatcherMsgObj) msg.obj;
            // A null watcher is accepted and simply gets nothing.
            if (msgobj.watcher != null) {
                msgobj.watcher.onTaskWatch(msgobj.totalCount, msgobj.sendCount);
            }
        }

        private void handleTaskStateUpdateMsg(Message msg) {
            TaskUpdateMsgObj msgObj = (TaskUpdateMsgObj) msg.obj;
            // Updates from a stopped or replaced run are dropped. While idle both tokens are zero,
            // so the stored-count report after an offline save still passes. A total of zero means
            // nothing is left, so the run is marked finished before listeners hear of it.
            if (msgObj.sendToken == mSendToken) {
                if (msgObj.totalCount == 0) {
                    resetToken();
                }
                cabllbackListenerUpdate(msgObj.totalCount, msgObj.sendCount);// callback
            }
        }

        private void handleTaskTokenErrorMsg(Message msg) {
            // arg2 is the run token and arg1 the count still pending, as packed by
            // sendTaskTokenErrorMsg.
            int sendToken = msg.arg2;
            if (sendToken == mSendToken) {
                resetToken();
                int total = msg.arg1;
                callbackListenerTokenError(total);// callback
            }
        }

        private void handleTaskStopMsg(Message msg) {
            // The token is reset only when this stop belongs to the current run, but listeners are
            // notified either way, including for stops from stopTaskIfSending, which carry token
            // 0.
            if (mSendToken != 0 && mSendToken == msg.arg2) {
                resetToken();
            }
            callbackListenerStop(msg.arg1);// callback
        }

        /**
         * Last link of the shutdown chain, reached after the HTTP client has shut down; quitting
         * the loopers discards any messages still queued on them.
         */
        public void handleTaskShutdownMsg() {
            callbackListenerShutdown();// callback
            mCallbacks.clear();
            mDispatchHandler.getLooper().quit();
            mHttpHandler.getLooper().quit();
        }

    }

    /**
     * Holds the state of one run: the uid, its access token, the ordered ids still to send and the
     * count already answered.
     */
    private class OfflineTaskDispatchHandler extends Handler {
        /**
         * Instance constants whose what-codes are independent of the other handlers.
         */
        private final int MSG_WHAT_TASK_WATCHER = 1;
        private final int MSG_WHAT_TASK_SAVE = 2;
        private final int MSG_WHAT_TASK_HTTP_RESP = 3;
        private final int MSG_WHAT_TASK_STOP = 4;
        private final int MSG_WHAT_TASK_HTTPCLIENT_SHUTDOWN = 5;
        private final int MSG_WHAT_TASK_SHUTDOWN = 6;

        /** Task ID set */
        private LinkedList<Integer> mTaskIds;
        private OfflineTaskDao mOfflineTaskDao;
        /**
         * The uid of the active run, 0 while idle; used for the stored count reported when the run
         * stops.
         */
        private int mUid;
        /**
         * Tasks answered so far in this run, counted when an id leaves the list after a response,
         * whether or not the server accepted it.
         */
        private int mSendedCount;
        /**
         * Set on each task read from the DAO just before it goes to the HTTP thread.
         */
        private String mAccessToken = "";
        /**
         * This thread's copy of the run token; nonzero means a run is active.
         */
        private int mDispatchToken;

        public OfflineTaskDispatchHandler(Context context, Looper looper) {
            super(looper);

            mOfflineTaskDao = new OfflineTaskDao(context);
            mTaskIds = new LinkedList<Integer>();
        }

        public void sendTaskWatcherMsg(OfflineTaskStateWatcher watcher, int uid) {
            TaskWatcherMsgObj msgObj = new TaskWatcherMsgObj();
            msgObj.watcher = watcher;
            msgObj.uid = uid;
            sendMessage(obtainMessage(MSG_WHAT_TASK_WATCHER, msgObj));
        }

        /**
         * A run for the same uid answers from memory with the ids still pending and the count sent
         * so far; any other uid gets its stored count from the DAO and zero sent.
         */
        private void handleTaskWatcherMsg(Message msg) {
            TaskWatcherMsgObj msgobj = (TaskWatcherMsgObj) msg.obj;

            if (isSending()) {
                if (msgobj.uid == mUid) {
                    msgobj.totalCount = mTaskIds.size();
                    msgobj.sendCount = mSendedCount;
                } else {
                    msgobj.totalCount = mOfflineTaskDao.getPoiOfflineTaskCount(msgobj.uid);
                    msgobj.sendCount = 0;
                }
            } else {
                if (msgobj.uid != 0) {
                    msgobj.totalCount = mOfflineTaskDao.getPoiOfflineTaskCount(msgobj.uid);
                } else {
                    msgobj.totalCount = 0;
                }
                msgobj.sendCount = 0;
            }
            mMainHandler.sendTaskWatcherMsg(msgobj.watcher, msgobj.totalCount, msgobj.sendCount);
        }

        public void sendTaskSaveMsg(PoiOfflineTask task, int uid, String accessToken, int sendToken) {
            TaskSaveReqMsgObj msgObj = new TaskSaveReqMsgObj();
            msgObj.task = task;
            msgObj.uid = uid;
            msgObj.accessToken = accessToken;
            msgObj.sendToken = sendToken;
            sendMessage(obtainMessage(MSG_WHAT_TASK_SAVE, msgObj));
        }

        private void handleTaskSaveReqMsg(Message msg) {
            TaskSaveReqMsgObj msgObj = (TaskSaveReqMsgObj) msg.obj;
            startLoopSend(msgObj.task, msgObj.uid, msgObj.accessToken, msgObj.sendToken);
        }

        /**
         * Save and send tasks entry
         * 
         * @param task
         *            OfflineTask Entity
         * @param uid
         * @param accessToken
         */
        private void startLoopSend(PoiOfflineTask task, int uid, String accessToken, int sendToken) {

            // While a run is active, the new task is stored together with the id at the head of
            // the list, which is the task queued or running on the HTTP thread. A nonzero first
            // returned id is appended to this run and a nonzero second one is removed from it. A
            // null task leaves ids null, so nothing is reported.
            if (isSending()) {
                int[] ids = null;
                if (task != null) {
                    ids = mOfflineTaskDao.savePoiOfflineTask(task, mTaskIds.getFirst());
                }
                if (ids != null) {
                    if (ids[0] != 0) {
                        mTaskIds.add(ids[0]);
                    }
                    if (ids[1] != 0) {
                        mTaskIds.remove(Integer.valueOf(ids[1]));
                        // Keeps the sent count from exceeding what remains; for example, 2 sent
                        // with the list shrinking to 1 drops the count to 1.
                        if (mSendedCount > mTaskIds.size()) {
                            mSendedCount = mTaskIds.size();
                        }
                    }
                    // Uses mDispatchToken rather than the message's token so that the update
                    // matches the main side's active run.
                    mMainHandler.sendTaskUpdateMsg(mTaskIds.size(), mSendedCount, mDispatchToken);// callback
                }
            } else {
                // Idle: -1 stores the task without reference to any running task.
                if (task != null) {
                    mOfflineTaskDao.savePoiOfflineTask(task, -1);
                }
                // Token 0 means the network was unusable: nothing is sent, and listeners get the
                // stored total with zero sent, for example 3 and 0.
                if (sendToken == 0) {
                    int total = mOfflineTaskDao.getPoiOfflineTaskCount(uid);
                    mMainHandler.sendTaskUpdateMsg(total, 0, sendToken);// callback
                } else {
                    // A fresh token starts a run: every stored id for uid is loaded, and the uid
                    // and access token are kept for each request of the run.
                    mTaskIds.addAll(mOfflineTaskDao.getOfflineTaskIdsByUid(uid));
                    mUid = uid;
                    mAccessToken = accessToken;
                    mDispatchToken = sendToken;
                    sendFirstTaskHttpReqMsg();
                }
            }
        }

        /**
         * Reports progress, then sends only the head task; the next one goes out when this one's
         * response returns, so a run has at most one request waiting on the HTTP thread. The
         * network is checked again before each task, and losing it ends the run just as an empty
         * list does.
         */
        private void sendFirstTaskHttpReqMsg() {
            if (mTaskIds.isEmpty()) {
                handleTaskStopMsg(mDispatchToken);
            } else {
                // The total is the count still pending, not the starting size: a run of 3 reports
                // 3/0, then 2/1, then 1/2, then ends with a stop carrying the stored count.
                mMainHandler.sendTaskUpdateMsg(mTaskIds.size(), mSendedCount, mDispatchToken);// callback
                boolean isNetwork = checkNetStateByUserConfig();
                if (isNetwork) {
                    PoiOfflineTask task = mOfflineTaskDao.getOfflineTaskById(mTaskIds.getFirst());
                    task.setAccessToken(mAccessToken);
                    mHttpHandler.sendTaskHttpReqMsg(task, mDispatchToken);
                } else {
                    /**
                     * If no network, ending asynchronous tasks
                     */
                    handleTaskStopMsg(mDispatchToken);
                }
            }
        }

        public void sendTaskHttpRespMsg(PoiOfflineTask task, QyerResponse resp, int sendToken) {
            TaskHttpRespMsgObj msgObj = new TaskHttpRespMsgObj();
            msgObj.task = task;
            msgObj.resp = resp;
            msgObj.sendToken = sendToken;
            sendMessage(obtainMessage(MSG_WHAT_TASK_HTTP_RESP, msgObj));
        }

        private void handleTaskHttpRespMsg(Message msg) {
            TaskHttpRespMsgObj msgObj = (TaskHttpRespMsgObj) msg.obj;
            // The result is written to the database before the token check, so a response from a
            // stopped run still deletes or re-stores its task; only the in-memory list and
            // counters are guarded by the token.
            boolean isTokenError = handleTaskHttpResp(msgObj.task, msgObj.resp);
            if (msgObj.sendToken == mDispatchToken) {
                if (!mTaskIds.isEmpty() && msgObj.task != null) {
                    // The cast selects remove(Object), so the id value is removed rather than the
                    // element at that index. The id leaves the list even when the server rejected
                    // the task, which stays stored for a later run.
                    boolean res = mTaskIds.remove((Integer) msgObj.task.getId());
                    if (res) {
                        mSendedCount++;
                    }
                }
                // An invalid access token ends the run at once: listeners get the remaining count,
                // and the state is cleared without a stop message.
                if (isTokenError) {
                    mMainHandler.sendTaskTokenErrorMsg(mTaskIds.size(), mDispatchToken);// callback
                    resetState();
                } else {
                    sendFirstTaskHttpReqMsg();
                }
            }
        }

        /**
         * Task processing result
         * 
         * @param task
         * @param resp
         * @return Whether errors occur
         */
        private boolean handleTaskHttpResp(PoiOfflineTask task, QyerResponse resp) {
            // Returns true only for a token error, and then leaves the task in the database
            // untouched. Weibo and QQ-zone shares are deleted after any result except an
            // unknown-host failure, so timeouts and server errors do not keep them. All other
            // types are deleted on success and stored again otherwise. A null task or response
            // changes nothing and reports no error.
            boolean iserr = false;
            if (task != null && resp != null) {
                if (resp.isToeknError()) {
                    iserr = true;
                } else {
                    if (resp instanceof SinaUpdateResponse) {
                        if (!resp.isUnknowHostException()) {
                            mOfflineTaskDao.deleteOfflineTaskById(task.getId());
                        }
                    } else if (resp instanceof TencentAddShareResp) {
                        if (!resp.isUnknowHostException()) {
                            mOfflineTaskDao.deleteOfflineTaskById(task.getId());
                        }
                    } else {
                        if (resp instanceof PoiBeenAddResponse) {
                            // A photo URL returned for a been-add is saved under the task's id
                            // before the success check.
                            String url = ((PoiBeenAddResponse) resp).getPhoto180();
                            if (url.length() != 0) {
                                mOfflineTaskDao.updateQzoneImage(task.getId(), url);
                            }
                        }
                        if (resp.isSuccess()) {
                            mOfflineTaskDao.deleteOfflineTaskById(task.getId());
                        } else {
                            // -1 is the same value as the idle save in startLoopSend, storing the
                            // task again as it stands.
                            mOfflineTaskDao.savePoiOfflineTask(task, -1);
                        }
                    }
                }
            }
            return iserr;
        }

        public void sendTaskStopMsg() {
            sendEmptyMessage(MSG_WHAT_TASK_STOP);
        }

        /**
         * Dropping queued HTTP requests keeps a stopped run from sending more; a request already
         * running still finishes, and its response fails the token check. Listeners get the count
         * still stored for mUid, read before resetState clears it.
         */
        private void handleTaskStopMsg(int sendToken) {
            mHttpHandler.removeTaskHttpReqMsg();

            int total = mOfflineTaskDao.getPoiOfflineTaskCount(mUid);
            mMainHandler.sendTaskStopMsg(total, sendToken);// callback
            resetState();
        }

        public void sendTaskShutdownMsg() {
            sendEmptyMessage(MSG_WHAT_TASK_SHUTDOWN);
        }

        /**
         * First link of the shutdown chain on this thread: clears the run, then asks the HTTP
         * thread to shut its client down, which calls back here.
         */
        public void handleTaskShutdownMsg() {
            resetState();
            mHttpHandler.sendTaskShutdownMsg();
        }

        public void sendHttpClientShutdownMsg() {
            sendEmptyMessage(MSG_WHAT_TASK_HTTPCLIENT_SHUTDOWN);
        }

        /**
         * Passes the chain on to the main side only after the HTTP client has shut down.
         */
        private void handleHttpClientShutdownMsg() {
            mMainHandler.sendTaskShutdownMsg();
        }

        /**
         * Returns this thread to idle; with mDispatchToken at zero, responses still arriving from
         * the old run fail the token check.
         */
        private void resetState() {
            mSendedCount = 0;
            mTaskIds.clear();
            mUid = 0;
            mAccessToken = "";
            mDispatchToken = 0;
        }

        private boolean isSending() {
            return mDispatchToken != 0;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_TASK_SAVE) {
                handleTaskSaveReqMsg(msg);
            } else if (msg.what == MSG_WHAT_TASK_WATCHER) {
                handleTaskWatcherMsg(msg);
            } else if (msg.what == MSG_WHAT_TASK_HTTP_RESP) {
                handleTaskHttpRespMsg(msg);
            } else if (msg.what == MSG_WHAT_TASK_STOP) {
                // Stops requested by the user carry token 0 because the main side has already
                // cleared its token.
                handleTaskStopMsg(0);
            } else if (msg.what == MSG_WHAT_TASK_SHUTDOWN) {
                handleTaskShutdownMsg();
            } else if (msg.what == MSG_WHAT_TASK_HTTPCLIENT_SHUTDOWN) {
                handleHttpClientShutdownMsg();
            }
        }
    }

    /**
     * Runs one task's request at a time on its own thread and posts the response object, filled in
     * or flagged with the connection failure, back to the dispatch handler.
     */
    private class OfflineTaskHttpReqHandler extends Handler {
        private static final int MSG_WHAT_TASK_HTTP = 1;
        private static final int MSG_WHAT_TASK_SHUTDOWN = 2;

        /**
         * Created with the handler and shut down only by the shutdown message; after that, request
         * messages are ignored.
         */
        private HttpTaskClient mHttpTaskClient = HttpTaskClient.newDefaultHttpClient();

        private OfflineTaskHttpReqHandler(Context context, Looper looper) {
            super(looper);
        }

        private void removeTaskHttpReqMsg() {
            removeMessages(MSG_WHAT_TASK_HTTP);
        }

        private void sendTaskHttpReqMsg(PoiOfflineTask task, int sendToken) {
            TaskHttpReqMsgObj msgObj = new TaskHttpReqMsgObj();
            msgObj.task = task;
            msgObj.sendToken = sendToken;
            sendMessage(obtainMessage(MSG_WHAT_TASK_HTTP, msgObj));
        }

        private void sendTaskShutdownMsg() {
            // Pending request messages are removed first so that no queued request runs ahead of
            // the shutdown.
            removeTaskHttpReqMsg();
            sendEmptyMessage(MSG_WHAT_TASK_SHUTDOWN);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_TASK_HTTP) {
                handleTaskHttpReqMsg(msg);
            } else if (msg.what == MSG_WHAT_TASK_SHUTDOWN) {
                handleTaskShutdownMsg();
            }
        }

        private void handleTaskShutdownMsg() {
            mHttpTaskClient.shutdown();
            mDispatchHandler.sendHttpClientShutdownMsg();
        }

        public void handleTaskHttpReqMsg(Message msg) {
            // Once the client is shut down no response is posted either, so the dispatch thread
            // hears nothing about the task.
            if (!mHttpTaskClient.isShutdown()) {
                TaskHttpReqMsgObj msgObj = (TaskHttpReqMsgObj) msg.obj;
                HttpTaskRequest request = getTaskHttpRequest(msgObj.task);
                // The response object is chosen by task type before the request runs and is then
                // filled in place by pushHttpTaskRequest.
                QyerResponse resp = getTaskHttpResp(msgObj.task);
                pushHttpTaskRequest(request, resp);
                mDispatchHandler.sendTaskHttpRespMsg(msgObj.task, resp, msgObj.sendToken);
            }
        }

        /**
         * Get the task object HTTP Request
         * 
         * @param task
         * @return
         */
        private HttpTaskRequest getTaskHttpRequest(PoiOfflineTask task) {
            // Stays null for a type not listed here, and pushHttpTaskRequest then sends nothing.
            HttpTaskRequest request = null;

            if (task.getType() == PoiOfflineTask.TYPE_POI_WANTGO) {
                request = RequestUtil.getEditPoiWantgoTask(task.getAccessToken(), task.getPoiid(), task.isWantgo());
            } else if (task.getType() == PoiOfflineTask.TYPE_POI_COMMENT) {
                request = RequestUtil.getPoiCommentEditTask(task.getAccessToken(), task.getPoiid(), task.getComment(), task.getStar());
            } else if (task.getType() == PoiOfflineTask.TYPE_POI_BEEN_CANCEL) {
                request = RequestUtil.getEditPoiBeenTask(task.getAccessToken(), task.getPoiid(), task.isBeen());
            } else if (task.getType() == PoiOfflineTask.TYPE_POI_BEEN_ADD) {
                // The photo is attached only when an image path is stored; otherwise the request
                // carries null bytes.
                byte[] bytes = null;
                if (!TextUtils.isEmpty(task.getImageUri())) {
                    bytes = IOUtil.getFileBytes(task.getImageUri());
                }
                request = RequestUtil.getEditPoiBeenTask3In1(task.getAccessToken(), task.getPoiid(), task.isBeen(), task.getComment(), task
                        .getStar(), bytes);
            } else if (task.getType() == PoiOfflineTask.TYPE_POI_SINAWEIBO) {
                byte[] bytes = null;
                if (!TextUtils.isEmpty(task.getImageUri())) {
                    bytes = IOUtil.getFileBytes(task.getImageUri());
                }
                request = RequestUtil.updateWeibo(task.getSinaToken(), task.getSinaText(), bytes);
            } else if (task.getType() == PoiOfflineTask.TYPE_POI_QZONE) {
                request = RequestUtil.qzoneShare(task.getQzoneToken(), task.getQzoneSummayKey(), task.getQzoneOpenId(), task.getQzoneTitle(),
                        task.getQzoneUrl(), task.getQzoneComment(), task.getQzoneSummary(), task.getQzoneImageUrl(), task.getQzoneSite(), task
                                .getQzoneFromUrl());
            }
            return request;
        }

        /**
         * Get the task object corresponding to the Http Response
         * 
         * @param task
         * @return
         */
        private QyerResponse getTaskHttpResp(PoiOfflineTask task) {
            QyerResponse resp;
            if (task.getType() == PoiOfflineTask.TYPE_POI_WANTGO) {
                resp = new PoiFeelingResponse();
            } else if (task.getType() == PoiOfflineTask.TYPE_POI_COMMENT) {// 增加/修改点评
                resp = new PoiCommentResponse();
            } else if (task.getType() == PoiOfflineTask.TYPE_POI_BEEN_CANCEL) {// 删除欽点
                resp = new PoiFeelingResponse();
            } else if (task.getType() == PoiOfflineTask.TYPE_POI_BEEN_ADD) {// 增加欽点
                resp = new PoiBeenAddResponse();
            } else if (task.getType() == PoiOfflineTask.TYPE_POI_SINAWEIBO) {// 微博分享
                resp = new SinaUpdateResponse();
            } else if (task.getType() == PoiOfflineTask.TYPE_POI_QZONE) {// QQ空间分享
                resp = new TencentAddShareResp();
            } else {
                // An unknown type gets a plain response with status 1, which handleTaskHttpResp
                // then judges through isSuccess like the other POI types.
                resp = new QyerResponse();
                resp.setStatus(1);
            }
            return resp;
        }

        /**
         * Push HTTP requests while processing the returned data or exception generated by the response object
         * 
         * @param request
         * @param resp
         */
        private void pushHttpTaskRequest(HttpTaskRequest request, HttpTaskResponse resp) {
            // Nothing happens when either argument is null. Each call first sleeps 500 ms to space
            // requests out, and an interrupt during the sleep is treated like a connection
            // failure.
            if (request != null && resp != null) {
                try {
                    Thread.sleep(500);
                    HttpUriRequest httpUriRequest = HttpTaskUtil.getHttpUriRequest(request);

                    // The first matching response type decides how the body is read: JSON and text
                    // as a string, the byte type as an array, and the stream type through a
                    // callback.
                    if (resp instanceof HttpTaskJsonResponse) {
                        String text = mHttpTaskClient.executeText(httpUriRequest);
                        ((HttpTaskJsonResponse) resp).setDataFromJson(text);
                    } else if (resp instanceof HttpTaskTextResponse) {
                        String text = mHttpTaskClient.executeText(httpUriRequest);
                        ((HttpTaskTextResponse) resp).setDataFromText(text);
                    } else if (resp instanceof HttpTaskByteResponse) {
                        byte[] bytes = mHttpTaskClient.executeByteArray(httpUriRequest);
                        ((HttpTaskByteResponse) resp).setDataFromBytes(bytes);
                    } else if (resp instanceof HttpTaskStreamResponse) {
                        mHttpTaskClient.executeInputStream(httpUriRequest, new HttpTaskClient.InputStreamCallback() {

                            @Override
                            public void onInputStream(InputStream inputStream) {
                                ((HttpTaskStreamResponse) resp).setDataFromStream(inputStream);
                            }
                        });
                    }
                } catch (Exception e) {
                    LogManager.e(TAG, "HTTP EXCEPTION = " + e.getMessage());
                    e.printStackTrace();
                    // Any exception marks a connection failure; unknown host and connect timeout
                    // are also flagged separately, and only the unknown-host flag keeps Weibo and
                    // QQ-zone tasks from being deleted.
                    resp.setConnException(true);
                    if (e instanceof UnknownHostException) {
                        resp.setUnknowHostException(true);
                    } else if (e instanceof ConnectTimeoutException) {
                        resp.setTimeout(true);
                    }
                }
            }
        }

    }

    /**
     * Called once on the main handler's thread with the pending or stored count and the sent count
     * for the requested uid.
     */
    public interface OfflineTaskStateWatcher {
        public void onTaskWatch(int toal, int succeed);
    }

    /**
     * All methods run on the main handler's thread; total is the count still pending or stored,
     * not the run's starting size.
     */
    public interface OfflineTaskUpdateListener {
        public void onTaskUpdate(int total, int success);

        public void onTokenError(int total);

        public void onTaskStop(int total);

        public void onShutdown();
    }

    /**
     * Carries an update from the dispatch thread to the main side, together with the token that
     * decides whether it is still current.
     */
    private class TaskUpdateMsgObj {
        int totalCount;
        int sendCount;
        int sendToken;
    }

    /**
     * Filled in on the dispatch thread with the counts for uid, then handed to the main thread for
     * the watcher.
     */
    private class TaskWatcherMsgObj {
        OfflineTaskStateWatcher watcher;
        int totalCount;
        int sendCount;
        int uid;
    }

    /**
     * A null task means only start a run, without saving anything.
     */
    private class TaskSaveReqMsgObj {
        PoiOfflineTask task;
        int uid;
        String accessToken;
        int sendToken;
    }

    private class TaskHttpReqMsgObj {
        PoiOfflineTask task;
        int sendToken;
    }

    /**
     * The token travels with the response so the dispatch side can tell results of the current run
     * from those of a stopped one.
     */
    private class TaskHttpRespMsgObj {
        PoiOfflineTask task;
        QyerResponse resp;
        int sendToken;
    }

}
