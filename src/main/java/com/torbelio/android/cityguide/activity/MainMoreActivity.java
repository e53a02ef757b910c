/*
 * Runs the settings screen that handles the offline map download, offline task sync, the account,
 * the about section and the recommended apps. onCreate registers with DownloadService's shared
 * observable and reads the stored map URL and download flag from AppConfigPrefs. It then builds
 * each section of the screen and registers with OfflineTaskManager for pending task counts. A
 * press on the download button goes through a network check to fetchUrlOrDownload. That either
 * fetches the map URL over HTTP or asks DownloadService to download. The service reports progress
 * back through update(), which sets status and redraws the row through handleDownloadButtonText.
 * The status field, mUrl, the stored map URL, length and use-offline-map flag, and the files at
 * DOWNLOADING_PATH and DOWNLOADED_PATH are the state these steps share.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.QyerAppAdapter;
import com.torbelio.android.cityguide.business.QyerAppBusiness;
import com.torbelio.android.cityguide.context.CityGuideConfig;
import com.torbelio.android.cityguide.context.CityGuideIntent;
import com.torbelio.android.cityguide.http.domain.QyerApp;
import com.torbelio.android.cityguide.http.offline.OfflineTaskManager;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.GetMapUrlResponse;
import com.torbelio.android.cityguide.http.response.QyerAppResponse;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.AppInfoUtil;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.util.EnvironmentUtil;
import com.torbelio.lib.view.NoCacheGridView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.DownloadService;
import net.tsz.afinal.http.NotificationHelp;
import net.tsz.afinal.utils.Utils;

public class MainMoreActivity extends BaseActivity implements Observer {

    /**
     * Download states held in status. DOWNLOADING and STOP both draw the pause layout. FINISH
     * turns on offline map use once the finished file is found. READY lets
     * handleDownloadButtonText pick a layout from what is on disk.
     */
    private static final int   STATUS_READY       = 0;
    private static final int   STATUS_DOWNLOADING = 1;
    private static final int   STATUS_CANCEL      = 2;
    private static final int   STATUS_STOP        = 3;
    private static final int   STATUS_FINISH      = 4;

    public static final String TAG                = "MainMoreActivity";

    /**
     * Fully qualified class name of DownloadService, built from its package and simple name, which
     * isServiceRunning matches against the running services.
     */
    private static final String DOWNLOAD_SERVICE  = DownloadService.class.getPackage().getName() + "."
                                                          + DownloadService.class.getSimpleName();
    private static final String  DOWNLOAD_DIR     = EnvironmentUtil.getAppFileDir().getAbsolutePath();
    /**
     * Both paths sit in the app file directory and are fixed once when the class loads. A download
     * in progress writes the ".zip.ing" file and the finished map is the ".zip" file, so which of
     * the two exists, and with what length, decides the row's layout.
     */
    public static final String   DOWNLOADING_PATH = DOWNLOAD_DIR + "/" + CityGuideConfig.MAP_NAME + ".zip" + ".ing";
    public static final String   DOWNLOADED_PATH  = DOWNLOAD_DIR + "/" + CityGuideConfig.MAP_NAME + ".zip";

    /**
     * When this extra is true, onCreate calls fetchUrlOrDownload directly, with no Wi-Fi or mobile
     * network prompt.
     */
    public static final String EXTRA_START_ACTIVITY_AND_DOWNLOAD = "extra.startActivityAndDownload";

    private final int   REQ_CODE_LOGIN   = 0;

    private Button mBtnUseOfflineMap;
    private Button mBtnRightnowSync;
    private TextView     mTvSyncMsgCount;
    private Button mBtnWifiAutoSync;
    private TextView     mTvProgress;
    private ImageButton  mBtnDownloadCancel;
    /**
     * The label on this button doubles as state. handleDownloadBtnClick and the use-offline-map
     * toggle compare it with strDownload, strPause and strGoon to decide what a press means.
     */
    private Button mBtnDownloadOption;
    private Button mBtnDelete;
    private TextView     mTvUserName;

    private DownloadService.DownloadObservable mObservable;
    /**
     * Labels loaded in initData. They must be set before initContentView runs, because
     * handleDownloadButtonText writes them onto the buttons and the click handlers compare against
     * them.
     */
    private String               strDownload;
    private String               strPause;
    private String               strDelete;
    private String               strGoon;
    /**
     * When true, onResume refreshes the account name once and then clears the flag.
     */
    private boolean              mUserLoginStateChanged;

    /**
     * Download URL of the map. It is null or empty until read from prefs or fetched, and an empty
     * value makes fetchUrlOrDownload fetch it first.
     */
    private String               mUrl;
    /**
     * Partial download path. It is assigned only once a URL is known, and getDownloadPath always
     * returns DOWNLOADING_PATH.
     */
    private String               mDownloadPath;
    /**
     * Set when pause is pressed before the URL request returns. The URL response then skips
     * starting the download and clears the flag.
     */
    private boolean              isCancelBeforeGetMap = false;

    private NotificationHelp     mNotificationHelp;
    /**
     * True after the user starts a sync by hand. invalidateSyncMsgCountView shows a completion
     * toast once, when the count reaches zero, and resets it.
     */
    private boolean              mUserSyncOfflineTask;

    private QyerAppAdapter       mQyerAppAdapter;
    private QyerAppBusiness      mQyerAppBusiness;
    private int				 	 status = STATUS_READY;
	private AppConfigPrefs 		 mPref;
    private OfflineTaskManager.OfflineTaskUpdateListener mOfflineTaskLisn;

    /**
     * Registers with the shared download observable before anything else, so progress from a
     * service that is already running is delivered here. initData must come before the views are
     * built, because they use the adapter, labels and prefs it loads. The optional auto-download
     * comes last because it updates those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewBackTextTitleBar(R.layout.act_main_more);
        mObservable = DownloadService.DownloadObservable.getInstance();
        mObservable.addObserver(this);
        initData();
        initTitleView();
        initContentView();
        registerOfflineTaskLisn();
        final boolean isStartDownload=getIntent().getBooleanExtra(EXTRA_START_ACTIVITY_AND_DOWNLOAD, false);
        if(isStartDownload){
        	fetchUrlOrDownload();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the account name only when the flag was raised, then drops it so later resumes
        // skip the refresh.
        if (mUserLoginStateChanged) {
            invalidateAccountView();
            mUserLoginStateChanged = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Removes this activity from both OfflineTaskManager and the download observable, so neither
     * calls back into a destroyed screen. The download service itself is not stopped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterOfflineTaskLisn();
        if (mObservable != null) {
            mObservable.deleteObserver(this);
        }
    }

 
    /**
     * Restores download state and creates helpers and labels. status becomes DOWNLOADING only when
     * the stored downloading flag is set and DownloadService is found running. A stale flag with
     * no running service therefore leaves the row READY.
     */
    private void initData() {
        mQyerAppBusiness = new QyerAppBusiness(this);
        mNotificationHelp = NotificationHelp.getInstance(getApplicationContext(), CityGuideConfig.ICON_RES);
		mPref = AppConfigPrefs.getInstance(getApplicationContext());
		mUrl = mPref.getMapUrl();
		if (mPref.getIsDownloading() && isServiceRunning()) {
            status = STATUS_DOWNLOADING;
		}
		// With a stored URL the partial path is restored so the download can resume. Without one,
		// any leftover ".zip.ing" file is deleted, because nothing could continue it.
		if (!TextUtils.isEmpty(mUrl)){
            mDownloadPath = getDownloadPath();
		}else {
			File exsitFile = new File(DOWNLOADING_PATH);
			if (exsitFile.exists()){
				exsitFile.delete();
			}
		}
        // The adapter starts with the apps stored locally by QyerAppBusiness, and startQyerAppTask
        // later replaces them with the server list.
        mQyerAppAdapter = new QyerAppAdapter(getLayoutInflater(), mQyerAppBusiness.getQyerApps());
        // Callbacks from OfflineTaskManager. A token error logs the user out and clears the badge.
        // A task update shows the remaining count. A stop shows the remaining count only while
        // still logged in, otherwise zero.
        mOfflineTaskLisn = new OfflineTaskManager.OfflineTaskUpdateListener() {
            @Override
            public void onTokenError(int remainSize) {
                getAppConfigPrefs().clearUserInfo();
                invalidateAccountView();
                invalidateSyncMsgCountView(0);
            }

            @Override
            public void onTaskUpdate(int remainSize, int successSize) {
                invalidateSyncMsgCountView(remainSize);
            }

            @Override
            public void onTaskStop(int remainSize) {
                if (getAppConfigPrefs().isLogined()) {
                    invalidateSyncMsgCountView(remainSize);
                } else {
                    invalidateSyncMsgCountView(0);
                }
            }

            @Override
            public void onShutdown() {
            }
        };

        strDownload = getResources().getString(R.string.download_download);
        strPause = getResources().getString(R.string.download_pause);
        strDelete = getResources().getString(R.string.download_delete);
        strGoon = getResources().getString(R.string.download_goon);
    }
 
    private void initTitleView() {
        ImageButton ibtn = (ImageButton) getTitleBarLeftView();
        ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
        getTitleBarMidTextView().setText(R.string.more_setting);
    }


    /**
     * initUseOfflineMapContentView must run before initOfflineMapContentView, because
     * handleDownloadButtonText selects mBtnUseOfflineMap when the finished map exists. The scroll
     * reset comes last, once every section is filled.
     */
    private void initContentView() {
        initSyncSettingContentView();
        initUseOfflineMapContentView();
        initOfflineMapContentView();
        initAccountSettingContentView();
        initAboutAppContentView();
        initRecommendAppContentView();
        scrollContentViewTop();
    }

    /**
     * Waits for the first layout pass and removes the listener so it runs only once. It then posts
     * the scroll to the top, so it runs after that layout has settled.
     */
    private void scrollContentViewTop() {
        final ScrollView scLayoutContent = (ScrollView) findViewById(R.id.scLayoutContent);
        scLayoutContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scLayoutContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                scLayoutContent.post(new Runnable() {
                    @Override
                    public void run() {
                        scLayoutContent.scrollTo(0, 0);
                    }
                });
            }
        });
    }

    /**
     * Toggles offline map use. nowStatus is the inverse of the stored flag.
     */
    private void initUseOfflineMapContentView() {
        mBtnUseOfflineMap = (Button) findViewById(R.id.btnUseOfflineMap);
        mBtnUseOfflineMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                boolean nowStatus;
                if (getAppConfigPrefs().isUseOffineMap()) {
                    nowStatus = false;
                } else {
                    nowStatus = true;
                }
                File downloadedFile = new File(DOWNLOADED_PATH);
                // Turning the map on with no finished file does not flip the flag. If the option
                // button shows pause or continue, a download is under way or paused, so only a
                // toast is shown. Otherwise a dialog offers to start the download through the
                // network check.
                if(nowStatus && !downloadedFile.exists()){
                	if(strPause.equals(mBtnDownloadOption.getText().toString()) || strGoon.equals(mBtnDownloadOption.getText().toString())){
                		showToast(R.string.download_toast_not_downloaded);
                	} else {
                		new AlertDialog.Builder(MainMoreActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_info).setMessage(R.string.download_dialog_not_downloaded)
                        .setPositiveButton(R.string.download_dialog_3g_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	checkNetStatusAndDownload();
                            }
                        })
                        .setNegativeButton(R.string.download_dialog_3g_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                	}
                } else {
                	// Turning it off, or on with the finished file present, stores the flag and
                	// mirrors it in the button's selected state.
                	getAppConfigPrefs().setUseOffineMap(nowStatus);
                	v.setSelected(nowStatus);
                }
            }
        });
        // The stored flag is forced off whenever the finished map file is missing, so the button
        // can never show selected without a map.
        File downloadedPath = new File(DOWNLOADED_PATH);
        if(!downloadedPath.exists()){
        	getAppConfigPrefs().setUseOffineMap(false);
        }
        mBtnUseOfflineMap.setSelected(getAppConfigPrefs().isUseOffineMap());
    }

    /**
     * Wires the manual sync button and the Wi-Fi auto-sync toggle, whose selected state mirrors
     * the stored preference.
     */
    private void initSyncSettingContentView() {
        mBtnRightnowSync = (Button) findViewById(R.id.btnRightnowSync);
        mBtnRightnowSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                handleSyncIssueClick();
            }
        });

        mTvSyncMsgCount = (TextView) findViewById(R.id.tvSyncMsgCount);

        mBtnWifiAutoSync = (Button) findViewById(R.id.btnWifiAutoAsync);
        mBtnWifiAutoSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                handleWifiAutoSyncClick();
            }
        });
        mBtnWifiAutoSync.setSelected(getAppConfigPrefs().isAsyncDataInWifi());
    }
    
    /**
     * Finds the download row's views and draws their first state from status and the files on
     * disk.
     */
    private void initOfflineMapContentView() {
    	mTvProgress = (TextView) findViewById(R.id.tvDownloadProgress);
    	mBtnDownloadCancel = (ImageButton) findViewById(R.id.btnDownloadCancel);
    	mBtnDownloadOption = (Button) findViewById(R.id.btnDownloadOption);    	
    	mBtnDelete = (Button) findViewById(R.id.btnDelete);
    	
    	handleDownloadButtonText();
    	mBtnDelete.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(android.view.View v) {
    			// Deletes the finished map after confirmation. On success it clears the
    			// notification, sets READY, wipes the stored URL and length, and redraws the row,
    			// which falls back to the download label. A failed delete only shows a toast.
    			new AlertDialog.Builder(MainMoreActivity.this)
    			.setIcon(android.R.drawable.ic_dialog_info).setMessage(R.string.download_dialog_delete_download)
    			.setPositiveButton(R.string.download_dialog_3g_yes, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					File f = new File(DOWNLOADED_PATH);
    					if (f.delete()){
    						Toast.makeText(getApplicationContext(), "离线地图已删除", Toast.LENGTH_SHORT).show();
    						mNotificationHelp.cancelNotify();
    						status=STATUS_READY;
    						resetDownloadParams();
    						handleDownloadButtonText();
    					} else {
    						Toast.makeText(getApplicationContext(), "离线地图删除失败", Toast.LENGTH_SHORT).show();
    					}
    				}
    			})
    			.setNegativeButton(R.string.download_dialog_3g_no, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    				}
    			}).show();
    		}
    	});
    	mBtnDownloadCancel.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(android.view.View v) {
    			new AlertDialog.Builder(MainMoreActivity.this)
    			.setIcon(android.R.drawable.ic_dialog_info).setMessage(R.string.download_dialog_cancel_download)
    			.setPositiveButton(R.string.download_dialog_3g_yes, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					// While downloading, cancelling is a broadcast to the service carrying the
    					// URL, and the final state comes back later through update().
    					if (STATUS_DOWNLOADING == status) {
    						final Intent intent = new Intent(DownloadService.ACTION_CANCEL_DOWNLOAD);
    						intent.putExtra(DownloadService.EXTRA_KEY_DOWNLOAD_URL, mUrl);
    						sendBroadcast(intent);
    						handleDownloadButtonText();
    					} else {
    						// When not downloading, the partial file is deleted here. With no path
    						// there is nothing to cancel, so the handler returns before status is
    						// touched. A missing file counts as a successful cancel because only a
    						// failed delete on an existing file is reported.
    						if (TextUtils.isEmpty(mDownloadPath))
    							return;
    						File f = new File(mDownloadPath);
    						if (f.exists() && !f.delete()) {
    							Toast.makeText(getApplicationContext(), "取消失败！",
    									Toast.LENGTH_SHORT).show();
    						} else {
    							mNotificationHelp.notifyCancel();
    							resetDownloadParams();
    							Toast.makeText(getApplicationContext(), "已取消下载！",
    									Toast.LENGTH_SHORT).show();
    							mTvProgress.setVisibility(View.INVISIBLE);
    							status = STATUS_READY;
    							handleDownloadButtonText();
    						}
    					}
    					// Every path that reaches this line leaves status READY, including the
    					// broadcast branch, where update() later sets it again.
    					status = STATUS_READY;
    				}
    			})
    			.setNegativeButton(R.string.download_dialog_3g_no, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    				}
    			}).show();
    		}
    	});
    	
    	mBtnDownloadOption.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(android.view.View v) {
    			handleDownloadBtnClick();
    		}
    	});
	}
    
    /**
     * Picks one of four layouts. DOWNLOADING and STOP show progress, cancel and pause. Otherwise
     * the length of the finished file, or of the partial file when no finished file exists,
     * decides the rest. A nonzero finished file shows only the delete button. A nonzero partial
     * file shows progress and continue. Anything else shows the plain download label.
     */
    private void handleDownloadButtonText(){
		if (STATUS_DOWNLOADING==status || status==STATUS_STOP) {
			mTvProgress.setVisibility(View.VISIBLE);
			mBtnDownloadCancel.setVisibility(View.VISIBLE);
			mBtnDownloadOption.setVisibility(View.VISIBLE);
			mBtnDelete.setVisibility(View.GONE);
			mBtnDownloadOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic2_pause, 0, 0, 0);
			mBtnDownloadOption.setText(strPause);
		} else{
			// Total size stored from the URL response, used as the denominator of the progress
			// text.
			long downloadLen = mPref.getMapLength();
			String downloadedPath = getDownloadedPath();
			File downloadedFile = new File(downloadedPath);
			long fileLen;
			if (downloadedFile.exists()){
				fileLen= Utils.getFileLength(downloadedPath);
			} else{
				fileLen=Utils.getFileLength(mDownloadPath);
			}
			if (fileLen>0){
				if (downloadedFile.exists()){
					mTvProgress.setVisibility(View.INVISIBLE);
					mTvProgress.setText("");
					mBtnDownloadCancel.setVisibility(View.GONE);
					mBtnDownloadOption.setVisibility(View.GONE);
					mBtnDelete.setVisibility(View.VISIBLE);
					mBtnDelete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic2_xx, 0, 0, 0);
					// The option button is hidden in this layout, and its label becomes strDelete,
					// which none of the label checks in handleDownloadBtnClick match.
					mBtnDownloadOption.setText(strDelete);
					// Offline map use is switched on only right after a download finishes, not
					// every time this layout is drawn.
					if (status==STATUS_FINISH){
						getAppConfigPrefs().setUseOffineMap(true);;
					}
					mBtnUseOfflineMap.setSelected(getAppConfigPrefs().isUseOffineMap());
				}else {
					mTvProgress.setVisibility(View.VISIBLE);
					// For example, a 5 MB partial file of a 20 MB map shows both sizes, formatted
					// by Utils.formatSize, as done over total in parentheses.
					mTvProgress.setText("("+Utils.formatSize(fileLen)+"/"+Utils.formatSize(downloadLen)+")");
					mBtnDownloadCancel.setVisibility(View.VISIBLE);
					mBtnDownloadOption.setVisibility(View.VISIBLE);
					mBtnDelete.setVisibility(View.GONE);
					mBtnDownloadOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic2_play, 0, 0, 0);
					mBtnDownloadOption.setText(strGoon);
				}
			} else {
				mTvProgress.setVisibility(View.INVISIBLE);
				mTvProgress.setText("");
				mBtnDownloadCancel.setVisibility(View.GONE);
				mBtnDownloadOption.setVisibility(View.VISIBLE);
				mBtnDelete.setVisibility(View.GONE);
				mBtnDownloadOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic2_play, 0, 0, 0);
				mBtnDownloadOption.setText(strDownload);
			}
		}
    }

    /**
     * Pressing the login row logs in or offers logout depending on the current state. The account
     * name is drawn at once and the share-settings screen is linked.
     */
    private void initAccountSettingContentView() {
        LinearLayout llBtnLoginState = (LinearLayout) findViewById(R.id.llbtnLoginState);
        llBtnLoginState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                handleLoginStateClick();
            }
        });
        mTvUserName = (TextView) findViewById(R.id.tvLoginAccount);
        invalidateAccountView();
        Button btnShareConfig = (Button) findViewById(R.id.btnShareConfig);
        btnShareConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                ShareConfigActivity.startActivity(MainMoreActivity.this);
            }
        });
    }

    private void initAboutAppContentView() {
        Button btnOpinionUs = (Button) findViewById(R.id.btnOpinionUs);
        btnOpinionUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                startOpinionActivity();
            }
        });
        Button btnAppShare = (Button) findViewById(R.id.btnAppShare);
        btnAppShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                ShareAppActivity.startActivity(MainMoreActivity.this);
            }
        });
        Button btnFeedBack = (Button) findViewById(R.id.btnFeedBack);
        btnFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                FeedBackActivity.startActivity(MainMoreActivity.this);
            }
        });
        TextView tvCopyRight = (TextView) findViewById(R.id.tvCopyRight);
        tvCopyRight.setText(getString(R.string.copyright, getString(R.string.city_name),
                AppInfoUtil.getVersionName(getApplicationContext()), String.valueOf(Calendar.getInstance().get(
                        Calendar.YEAR))));
    }

    /**
     * When the recommend module is disabled, the whole section is hidden. Otherwise the grid is
     * bound to the adapter and a refresh from the server begins.
     */
    private void initRecommendAppContentView() {
        if (!CityGuideConfig.QYER_RECOMMEND_MODULE_ENABLED) {
            findViewById(R.id.llRecommendAppDiv).setVisibility(View.GONE);
        } else {
            TextView tvBtn = (TextView) findViewById(R.id.tvBtnQyerRecommendApp);
            tvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    RecommendAppActivity.startAcitivity(MainMoreActivity.this);
                }
            });
            NoCacheGridView gv = (NoCacheGridView) findViewById(R.id.gvQyerApp);
            gv.setAdapter(mQyerAppAdapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleQyerAppItemClick(position);
                }
            });
            loadAppsFromServer();
        }
    }
 
    /**
     * Starts a manual sync only when logged in, online and not already sending. The badge must
     * also be visible, meaning the last reported pending count was above zero.
     * mUserSyncOfflineTask is raised so a completion toast follows.
     */
    private void handleSyncIssueClick() {
        if (getAppConfigPrefs().isLogined()) {
            if (DeviceUtil.isNetworkDisable(getApplicationContext())) {
                showToast(R.string.toast_internet_check);
            } else if (!OfflineTaskManager.getInstance(getApplicationContext()).isSending()) {
                if (mTvSyncMsgCount.getVisibility() == View.VISIBLE) {
                    int uid = getAppConfigPrefs().getUserUid();
                    String accessToken = getAppConfigPrefs().getUserAccessToken();
                    OfflineTaskManager.getInstance(getApplicationContext()).startSend(uid, accessToken);
                    showToast(R.string.toast_sync_offline_task_start);
                    mUserSyncOfflineTask = true;
                }
            }
        }
    }

    /**
     * Enabling Wi-Fi auto-sync takes effect at once. Disabling it goes through a confirmation
     * dialog that stores false.
     */
    private void handleWifiAutoSyncClick() {
        if (mBtnWifiAutoSync.isSelected()) {
            showWifiSyncDialog();
        } else {
            getAppConfigPrefs().saveAsyncDataInWifi(true);
            mBtnWifiAutoSync.setSelected(true);
        }
    }

    private void handleLoginStateClick() {
        if (getAppConfigPrefs().isLogined()) {
            showLoginOutDialog();
        } else {
            AccountLoginActivity.startActivityForResult(this, REQ_CODE_LOGIN);
        }
    }
 
    /**
     * A count above zero shows the badge with the number and switches the sync button to the
     * highlighted background, which is set only on the hidden-to-visible change. Zero hides a
     * visible badge and restores the plain background. If the user started the sync, a completion
     * toast is also shown once. For example, 3 then 0 shows "3", then hides it and shows the
     * toast.
     */
    @SuppressWarnings("deprecation")
	private void invalidateSyncMsgCountView(int msgCount) {
        if (msgCount > 0) {
            if (mTvSyncMsgCount.getVisibility() != View.VISIBLE) {
                mTvSyncMsgCount.setVisibility(View.VISIBLE);
                mBtnRightnowSync.setBackgroundResource(R.drawable.selector2_bg_blue_corner);
            }
            mTvSyncMsgCount.setText(msgCount + "");
        } else if (mTvSyncMsgCount.getVisibility() == View.VISIBLE) {
            mTvSyncMsgCount.setText("");
            mTvSyncMsgCount.setVisibility(View.INVISIBLE);
            mBtnRightnowSync.setBackgroundResource(R.drawable.bg2_rightnow_sync);
            if (mUserSyncOfflineTask) {
                showToast(R.string.toast_sync_offline_task_completed);
                mUserSyncOfflineTask = false;
            }
        }
    }   

    /**
     * Shows the stored user name when logged in, otherwise the not-logged-in text.
     */
    private void invalidateAccountView() {
        if (getAppConfigPrefs().isLogined()) {
            mTvUserName.setText(getAppConfigPrefs().getUserName());
        } else {
            mTvUserName.setText(R.string.unLogin);
        }
    }
    
    /**
     * Launches the recommended app when its package is installed, otherwise opens its app store
     * URL.
     */
    private void handleQyerAppItemClick(int position) {
        QyerApp qa = mQyerAppAdapter.getItem(position);
        if (DeviceUtil.hasApp(this, qa.getPackageName())) {
            startApplication(qa.getPackageName());
        } else {
            startUriActivity(qa.getAppstoreUrl());
        }
    }

    /**
     * Offline, no request is made and the section is hidden if nothing is cached locally.
     */
    private void loadAppsFromServer() {
        if (DeviceUtil.isNetworkEnable(this)) {
            startQyerAppTask();
        } else {
            hideQyerAppDivIfNoData();
        }
    }
 
    /**
     * Fetches the recommended apps list. The spinner appears only when the grid is still empty, so
     * cached entries stay visible while the list refreshes.
     */
    private void startQyerAppTask() {
        new HttpTask<QyerAppResponse>() {

            protected void onPreExecute() {
                if (mQyerAppAdapter.getCount() == 0) {
                    findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
                }
            }

            // Stores the fetched list through QyerAppBusiness, which is what seeds the adapter on
            // the next initData.
            protected void onPostInBackground(QyerAppResponse resp) {
                mQyerAppBusiness.saveQyerApps(resp.getApps());
            };

            protected void onPostResponse(QyerAppResponse resp) {
                // Skips touching views when the activity is already finishing. Otherwise it hides
                // the spinner if it was shown, swaps in the new list, and hides the section if
                // that list is empty.
                if (!isFinishing()) {
                    if (mQyerAppAdapter.getCount() == 0) {
                        findViewById(R.id.pbLoading).setVisibility(View.GONE);
                    }
                    mQyerAppAdapter.setData(resp.getApps());
                    mQyerAppAdapter.notifyDataSetChanged();
                    hideQyerAppDivIfNoData();
                }
            };

            // On a failed request, cached apps stay visible and the section is hidden only when
            // none exist.
            protected void onPostException(Exception e) {
                hideQyerAppDivIfNoData();
            };

        }.execute(RequestUtil.getQyerMoreApp(), new QyerAppResponse());
    }

    private void hideQyerAppDivIfNoData() {
        if (mQyerAppAdapter.getCount() == 0) {
            findViewById(R.id.llQyerAppDiv).setVisibility(View.GONE);
        }
    }

    /**
     * Logging out clears the stored user and broadcasts the logout. It then resets the name and
     * badge and stops any offline task send in progress.
     */
    private void showLoginOutDialog() {
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setCanceledOnTouchOutside(true);
        ad.setMessage(getResources().getString(R.string.confirm_loginout));
        ad.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getAppConfigPrefs().clearUserInfo();
                        CityGuideIntent.sendUserLoginOutBroadcast(MainMoreActivity.this);
                        invalidateAccountView();
                        invalidateSyncMsgCountView(0);
                        OfflineTaskManager.getInstance(getApplicationContext()).stopTaskIfSending();
                        dialog.dismiss();
                    }
                });
        ad.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        ad.show();
    }   

    /**
     * Confirming here turns Wi-Fi auto-sync off in prefs and on the button. Cancelling leaves it
     * on.
     */
    private void showWifiSyncDialog() {
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setCanceledOnTouchOutside(true);
        ad.setMessage(getResources().getString(R.string.wifi_async_tip));
        ad.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm_money),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getAppConfigPrefs().saveAsyncDataInWifi(false);
                        mBtnWifiAutoSync.setSelected(false);
                        dialog.dismiss();
                    }
                });
        ad.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        ad.show();
    }

    /**
     * Launches the package's main activity. Any exception from the lookup or the launch is printed
     * and swallowed.
     */
    private void startApplication(String packageName) {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens this app's market details page through the system resolver component. Any failure to
     * start it is printed and swallowed.
     */
    private void startOpinionActivity() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, MainMoreActivity.class);
        activity.startActivity(intent);
    }

	/**
	 * Hands the URL and partial path to DownloadService. status is set to DOWNLOADING at once, so
	 * the row shows pause before the first progress report arrives.
	 */
	private void startDownload() {
		final Intent intent = new Intent(getApplicationContext(), DownloadService.class);
		intent.putExtra(DownloadService.EXTRA_KEY_DOWNLOAD_URL, mUrl);
		intent.putExtra(DownloadService.EXTRA_KEY_DOWNLOAD_PATH, mDownloadPath);
		startService(intent);
		status = STATUS_DOWNLOADING;
		handleDownloadButtonText();
	}

	/**
	 * Asks the service by broadcast to stop this URL. STOP keeps the pause layout until update()
	 * reports the stop and moves to READY.
	 */
	private void stopDownloadItem() {
		final Intent intent = new Intent(DownloadService.ACTION_STOP_DOWNLOAD);
		intent.putExtra(DownloadService.EXTRA_KEY_DOWNLOAD_URL, mUrl);
		sendBroadcast(intent);
		status = STATUS_STOP;
		handleDownloadButtonText();
	}

	/**
	 * Confirms, then broadcasts a cancel for the current URL. The resulting state arrives through
	 * update().
	 */
	private void cancelDownloadItem() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setMessage(R.string.download_dialog_cancel_download)
				.setPositiveButton(R.string.download_dialog_3g_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						final Intent intent = new Intent(DownloadService.ACTION_CANCEL_DOWNLOAD);
						intent.putExtra(DownloadService.EXTRA_KEY_DOWNLOAD_URL, mUrl);
						sendBroadcast(intent);
					}
				}).setNegativeButton(R.string.download_dialog_3g_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	// 下载按钮的事件处理
	private void handleDownloadBtnClick() {
		// The button's label decides the action. Download or continue goes through the network
		// check, and only a fresh download logs the analytics event. Pause while already STOP only
		// shows a waiting toast. Otherwise it marks a pause made before the URL arrived, when
		// there is no URL yet, and broadcasts the stop.
		if (mBtnDownloadOption.getText().equals(strDownload) || mBtnDownloadOption.getText().equals(strGoon)) {
			if (mBtnDownloadOption.getText().equals(strDownload)){
				onUmengEvent("MoreClickDownload");
			}
			checkNetStatusAndDownload();
		} else if(mBtnDownloadOption.getText().equals(strPause)) {
			if(STATUS_STOP == status){
				showToast("正在取消下载任务...");
			} else {
				if(TextUtils.isEmpty(mUrl)){
					isCancelBeforeGetMap = true;
				}
				stopDownloadItem();
			}
		}
	}

	/**
	 * Wi-Fi proceeds directly. Mobile data asks for confirmation first. No network shows the
	 * connectivity toast.
	 */
	private void checkNetStatusAndDownload() {
		if (Utils.isWifi(getApplicationContext())) {
			fetchUrlOrDownload();
		} else if (Utils.isMobileNetwork(getApplicationContext())) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setMessage(R.string.download_dialog_3g_title)
					.setPositiveButton(R.string.download_dialog_3g_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							fetchUrlOrDownload();
						}
					}).setNegativeButton(R.string.download_dialog_3g_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
		} else {
			showToast(R.string.toast_internet_check);
		}
	}

	/**
	 * With no URL yet, the URL is fetched first, and its response starts the download. With a URL,
	 * the downloading notification is raised and the service is started.
	 */
	private void fetchUrlOrDownload() {
		if (TextUtils.isEmpty(mUrl)) {
			startGetMapUrlHttpTask();
		} else {
			mNotificationHelp.notifyDownloading(mDownloadPath);
			showToast(R.string.download_toast_start_download);
			startDownload();
		}
	}

	/**
	 * Offline, it shows the connectivity toast and an error notification. Online, it creates the
	 * directory and an empty partial file, and switches the row to the pause layout while the map
	 * URL is requested.
	 */
	private void startGetMapUrlHttpTask() {
		if (DeviceUtil.isNetworkDisable(getApplicationContext())) {
			showToast(R.string.toast_internet_check);
			mNotificationHelp.notifyError();
		} else {
			final File tmp = new File(DOWNLOADING_PATH);
			File dir = tmp.getParentFile();
			if (!dir.exists())
				dir.mkdirs();
			try {
				tmp.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (tmp.exists())
				System.out.println("file exists");
			else
				System.out.println("file not exists");
			showToast(R.string.download_toast_get_download_url);

			mTvProgress.setVisibility(View.VISIBLE);
			mBtnDownloadCancel.setVisibility(View.VISIBLE);
			mBtnDownloadOption.setVisibility(View.VISIBLE);
			mBtnDelete.setVisibility(View.GONE);
			mBtnDownloadOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic2_pause, 0, 0, 0);
			System.out.println("set pause...");
			mBtnDownloadOption.setText(strPause);
			new HttpTask<GetMapUrlResponse>() {
				@Override
				protected void onPostResponse(GetMapUrlResponse resp) {
					if (!isFinishing()) {
						// A successful response with a URL stores the URL and total size in prefs
						// for later resumes and for the progress text. The download then starts
						// unless pause was pressed meanwhile, in which case the flag is cleared
						// and the row returns to the download label.
						if (resp.isSuccess()) {
							mUrl = resp.getUrl();
							long fileLength = resp.getSize();
							if (!TextUtils.isEmpty(mUrl)) {
								mDownloadPath = getDownloadPath();
								mPref.setMapUrl(mUrl);
								mPref.setMapLength(fileLength);
								if (!isCancelBeforeGetMap) {
									startDownload();
								} else {
									isCancelBeforeGetMap = false;
									showToast("已取消下载！");
									setBtnDownloadText();
								}
							} else {
								showToast(R.string.download_toast_get_download_url_err);
								setBtnDownloadText();
							}
						} else {
							// A failed response deletes the placeholder partial file and restores
							// the download label.
							tmp.delete();
							showToast(R.string.download_toast_get_download_url_err);
							setBtnDownloadText();
						}
					}
				}

				private void setBtnDownloadText() {
					// The row is back at its download label, so a pause asked before the URL came is spent.
					isCancelBeforeGetMap = false;
					mTvProgress.setVisibility(View.INVISIBLE);
					mTvProgress.setText("");
					mBtnDownloadCancel.setVisibility(View.GONE);
					mBtnDownloadOption.setVisibility(View.VISIBLE);
					mBtnDelete.setVisibility(View.GONE);
					mBtnDownloadOption.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic2_play, 0, 0, 0);
					mBtnDownloadOption.setText(strDownload);
				}

				@Override
				protected void onPostException(Exception e) {
					showToast(R.string.download_toast_get_download_url_err);
					setBtnDownloadText();
					tmp.delete();
				}
			}.execute(RequestUtil.getMapUrl(), new GetMapUrlResponse());
		}
	}

	@Override
    public void update(Observable observable,Object data) {
        FinalHttp.DownloadInfo info = (FinalHttp.DownloadInfo) data;
        if (FinalHttp.DownloadInfo.STATUS_DOWNLOADING == info.status) {
            status=STATUS_DOWNLOADING;
            String strCurrentLength = Utils.formatSize(info.currentLength);
            String strFileLength = Utils.formatSize(info.fileLength);
    		mTvProgress.setVisibility(View.VISIBLE);
            mTvProgress.setText("("+strCurrentLength+"/"+strFileLength+")");
        } else if (FinalHttp.DownloadInfo.STATUS_FINISH == info.status){
        	onUmengEvent("DownloadSuccess");
            status=STATUS_FINISH;
        } else if (FinalHttp.DownloadInfo.STATUS_USER_CANCEL == info.status || FinalHttp.DownloadInfo.STATUS_USER_STOP == info.status) {
    		// Pause and cancel are told apart by the partial file. Bytes left on disk mean a pause,
    		// and the URL is kept. An empty or missing partial file means a cancel, and the stored
    		// parameters are cleared.
    		if (Utils.getFileLength(mDownloadPath)>0){
    			showToast("已暂停下载！");
    			status=STATUS_READY;
    		} else {
    			resetDownloadParams();
    			showToast("已取消下载！");
    			status=STATUS_READY;
    		}
        } else if (FinalHttp.DownloadInfo.STATUS_ERROR == info.status) {
    		status = STATUS_READY;
        } else {
    		status = STATUS_READY;
    	}
		handleDownloadButtonText();
    }

    /**
     * Scans at most 30 running services, the limit passed to getRunningServices, for one whose
     * class name equals DOWNLOAD_SERVICE.
     */
    private boolean isServiceRunning() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(DOWNLOAD_SERVICE)) {
                return true;
            }
        }
        return false;
    }
    
    private String getDownloadPath() {
        return DOWNLOADING_PATH;
    }

    private String getDownloadedPath() {
        return DOWNLOADED_PATH;
    }

    /**
     * Registers for updates, then queries the current state once, so the badge is correct without
     * waiting for a task event.
     */
    private void registerOfflineTaskLisn() {
        OfflineTaskManager.getInstance(this).registerListener(mOfflineTaskLisn);
        asyncGetOfflineTaskState();
    }

    private void unRegisterOfflineTaskLisn() {
        OfflineTaskManager.getInstance(this).unRegisterListener(mOfflineTaskLisn);
    }

    /**
     * Asks OfflineTaskManager for the stored user's pending task count and shows it on the badge.
     */
    private void asyncGetOfflineTaskState() {
        OfflineTaskManager.getInstance(this).AsyncGetOfflineTaskState(getAppConfigPrefs().getUserUid(),
                new OfflineTaskManager.OfflineTaskStateWatcher() {
                    @Override
                    public void onTaskWatch(final int remainSize, final int successSize) {
                        invalidateSyncMsgCountView(remainSize);
                    }
                });
    }

    /**
     * Turns off offline map use and clears the stored length and URL. With mUrl null, the next
     * download fetches a new URL. mDownloadPath and the files are left as they are.
     */
    private void resetDownloadParams(){
		mPref.setUseOffineMap(false);
        mBtnUseOfflineMap.setSelected(false);
		mPref.setMapLength(0L);
		mUrl=null;
		mPref.setMapUrl("");
    }
    
	/**
	 * After a successful login, the account name and the pending task count are refreshed for the
	 * new user.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQ_CODE_LOGIN) {
			invalidateAccountView();
			asyncGetOfflineTaskState();
		}
	}
	
	/**
	 * Opens this screen with the auto-download extra set, so onCreate starts fetching or
	 * downloading the map at once.
	 */
	public static void startActivityAndDownload(Context fromContext) {
		final Intent intent = new Intent(fromContext, MainMoreActivity.class);
		intent.putExtra(EXTRA_START_ACTIVITY_AND_DOWNLOAD, true);
	    fromContext.startActivity(intent);
	}

	@Override
	public void finish() {
		// When this activity is the task's root, the main screen is opened first, so finishing
		// leads back to it rather than out of the app.
		if (isTaskRoot()){
			MainActivity.startActivity(this);
		}
		super.finish();
	}
}
