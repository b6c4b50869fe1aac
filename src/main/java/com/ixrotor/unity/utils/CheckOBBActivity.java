/*
 * Blocks game start until the main OBB expansion file is present in the app's OBB directory. On
 * creation it builds the expected file name from the version code and package name. If the file
 * exists, it shows a logo and launches jnwActivity after one second; otherwise it asks the user
 * whether to download. Accepting starts the downloader service and binds a client stub, and the
 * service then reports state and progress through the IDownloaderClient callbacks. Those callbacks
 * update the bar, reopen the prompt on failure or launch the game on completion, while the stub is
 * connected in onResume and disconnected in onStop.
 */
package com.ixrotor.unity.utils;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;

/**
 * Acts as the downloader client, receiving service connection, state and progress callbacks
 * through the stub created in dealObbTask.
 */
public class CheckOBBActivity extends AppCompatActivity implements IDownloaderClient {

    /**
     * Null until dealObbTask starts a download; onResume, onStop and onServiceConnected do nothing
     * while it is null.
     */
    private IStub mDownloaderClientStub;
    /**
     * Proxy to the download service, set only once the stub reports a connection.
     */
    private IDownloaderService mRemoteService;
    /**
     * Absolute path of the expected OBB file, written by isObbFileExists and dealObbTask and
     * checked again when the download completes.
     */
    private String obbFilePath;
    private static final String TAG = "Obb";
    private static final int RC_PERMISSION = 1000;
    /**
     * Both are bound in startDownLoad; onDownloadProgress writes the size string into
     * mDownloadText and the speed into mDownloadSpeedText.
     */
    private TextView mDownloadSpeedText, mDownloadText;
    /**
     * Null until startDownLoad runs, so progress callbacks depend on the download layout having
     * been set up first.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 如果确认obb已经存在直接跳转游戏，不需要显示下面的代码
        if (isObbFileExists()) {
            setContentView(R.layout.logolayout);
            // The one-second delay keeps the logo layout on screen before switching to the game.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    CheckOBBActivity.this.ToGame();
                }
            }, 1000);
        } else {
            setContentView(R.layout.activity_check_obb);

            //显示下载提示框
            showAskDialog();
        }
    }

    /**
     * Swaps the prompt for the progress layout and binds its views before calling dealObbTask,
     * because progress callbacks write into these views; the view argument is not read, and the
     * dialog passes null.
     */
    public void startDownLoad(View view) {
        //开始下载后获取各种资源
        findViewById(R.id.askDownload).setVisibility(View.GONE);
        findViewById(R.id.downLayout).setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.progressBar);
        mDownloadText = findViewById(R.id.downSpd);
        mDownloadSpeedText = findViewById(R.id.downnum);

        dealObbTask();
    }

    public void quitGame(View view) {
        // Ends the whole process rather than only this activity.
        System.exit(0);
    }

    private void ToGame() {

        startActivity(new Intent(this, jnwActivity.class));
        // Finishing removes this screen, so going back from the game does not return to the check.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The dialog is not cancelable, so the user must pick Quit or Download; downloadFailed calls
     * this again to offer a retry.
     */
    private void showAskDialog() {
        new AlertDialog.Builder(this)
                .setTitle("title")
                .setMessage("The resource file need download,would you download now?")
                .setCancelable(false)
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitGame(null);
                    }
                })
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownLoad(null);
                    }
                })

                .create()
                .show();
    }

    /**
     * Runs a license check with an expansion policy and, when access is allowed, logs the first
     * expansion URL the policy holds; nothing is returned, and every outcome only goes to the log.
     * Policy values are encoded with ObbDownloadService.SALT, the package name and the device's
     * ANDROID_ID.
     */
    public static void getObbUrl(Context mContext, String mKey) {
        final APKExpansionPolicy aep = new APKExpansionPolicy(
                mContext, new AESObfuscator(ObbDownloadService.SALT,
                mContext.getPackageName(), Settings.Secure.getString(
                mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID)));
        // Clears any previously stored policy values before the check runs.
        aep.resetPolicy();
        LicenseChecker mChecker = new LicenseChecker(mContext, aep, mKey);
        mChecker.checkAccess(new LicenseCheckerCallback() {

            @Override
            public void allow(int reason) {
                Log.i(TAG, "allow:" + reason);
                // Index 0 is read only when the policy holds at least one URL.
                if (aep.getExpansionURLCount() > 0) {
                    String strObbUrl = aep.getExpansionURL(0);
                    Log.i("obbUrl:", strObbUrl);
                }

            }

            @Override
            public void dontAllow(int reason) {
                Log.i(TAG, "dontAllow:" + reason);
            }

            @Override
            public void applicationError(int errorCode) {
                Log.i(TAG, "applicationError:" + errorCode);
            }
        });
    }

    /**
     * 获取APK包名
     */
    public synchronized static String getPackageName(Context context) {
        // Returns null if the package lookup throws, instead of passing the exception on.
        String packName = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            packName = pi.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packName;
    }

    /**
     * 获取APK版本号
     */
    public synchronized static int getVersionCode(Context context) {
        // Stays 0 if the lookup fails, and the OBB name builders then leave the version out.
        int versioncode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            versioncode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versioncode;
    }

    /**
     * Builds the name main.<versionCode>.<packageName>.obb, stores the full path in obbFilePath
     * and reports whether that file exists. For example, version code 12 and package
     * com.example.game give main.12.com.example.game.obb inside getObbDir(), while a version code
     * of 0 gives main..com.example.game.obb.
     */
    private boolean isObbFileExists() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("main.");
        int verCode = getVersionCode(this);
        if (verCode > 0) {
            stringBuilder.append(verCode);
        }
        stringBuilder.append('.');
        String strPkgName = getPackageName(this);
        if (strPkgName.length() > 0) {
            stringBuilder.append(strPkgName);
        }
        stringBuilder.append(".obb");

        obbFilePath = this.getApplicationContext().getObbDir().getAbsolutePath() + "/" + stringBuilder.toString();
        if (fileIsExists(obbFilePath)) {
            return true;
        }

        return false;
    }

    /**
     * Repeats the name building of isObbFileExists, then either launches the game if the file is
     * now present or starts the download service and binds a client stub.
     */
    private void dealObbTask() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("main.");
        int verCode = getVersionCode(this);
        if (verCode > 0) {
            stringBuilder.append(verCode);
        }
        stringBuilder.append('.');
        String strPkgName = getPackageName(this);
        if (strPkgName.length() > 0) {
            stringBuilder.append(strPkgName);
        }
        stringBuilder.append(".obb");
        obbFilePath = this.getApplicationContext().getObbDir().getAbsolutePath() + "/" + stringBuilder.toString();
        if (fileIsExists(obbFilePath)) {
            ToGame();
            return;
        }

        // Pending intent handed to the downloader service so it can bring this activity back;
        // CLEAR_TOP reuses an existing instance instead of stacking another on top.
        Intent intent = new Intent(this, CheckOBBActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //create the pending intent
        PendingIntent selInt = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            //走流程的是这个
            if (DownloaderClientMarshaller.startDownloadServiceIfRequired(this, selInt, ObbDownloadService.class) != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                // 开始Obb下载，显示进度条

                // Construct the Stub.
                if (mDownloaderClientStub != null)
                    mDownloaderClientStub.disconnect(this.getApplicationContext());
                // Any earlier stub is disconnected first so only one client stays bound to the
                // service.
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ObbDownloadService.class);

                if (mDownloaderClientStub != null)
                    mDownloaderClientStub.connect(this.getApplicationContext());
            } else {
                //表示obb已经下载完
                ToGame();
                // The marshaller reported that no download is required, so the game is launched
                // directly.
                Log.i("TASK_ERROR", "没有下载任务");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Shows the exception text to the user while the download layout stays visible.
            Toast.makeText(CheckOBBActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Treats any exception thrown while checking, such as a SecurityException, the same as a
     * missing file.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public void onResume() {
        // Rebinds the stub when the activity returns to the foreground so callbacks resume; before
        // any download starts there is nothing to connect.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(CheckOBBActivity.this.getApplicationContext());
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        if (null != mDownloaderClientStub) {
            // Unbinds while the activity is not visible; onResume connects again.
            mDownloaderClientStub.disconnect(CheckOBBActivity.this.getApplicationContext());
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) {

        // Ignores the connection when no stub exists.
        if (null == mDownloaderClientStub) {
            return;
        }
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Registering the stub's messenger lets the service send state and progress callbacks back
        // to this activity.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {

        // The display text is looked up for every state, but only the failure branches use it.
        CharSequence stateText = this.getString(Helpers.getDownloaderStringResourceIDFromState(newState));
        switch (newState) {
            case STATE_COMPLETED:
                // Completion launches the game only if the file is at obbFilePath; otherwise the
                // screen stays as it is.
                if (fileIsExists(obbFilePath)) {
                    ToGame();
                }
                return;

            // Each failure state takes the same path through downloadFailed, and states without a
            // case, such as downloading or paused, are ignored.
            case STATE_FAILED_UNLICENSED:
                downloadFailed(stateText.toString());
                break;

            case STATE_FAILED_FETCHING_URL:

                downloadFailed(stateText.toString());
                break;

            case STATE_FAILED_SDCARD_FULL:
                downloadFailed(stateText.toString());

                break;

            case STATE_FAILED_CANCELED:
                downloadFailed(stateText.toString());
                break;

            case STATE_FAILED:
                downloadFailed(stateText.toString());
                break;
        }
    }

    /**
     * Shows the state text, hides the progress layout and reopens the prompt so the user can retry
     * or quit.
     */
    private void downloadFailed(String failedString) {
        Toast.makeText(this, failedString, Toast.LENGTH_SHORT).show();
        findViewById(R.id.downLayout).setVisibility(View.GONE);
        showAskDialog();
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {

        //百分比值
        // The percentage is rounded before it is passed to the bar, e.g. 512 of 2048 bytes gives
        // 25.
        progressBar.setProgress(Math.round((float) progress.mOverallProgress / progress.mOverallTotal * 100));
        //下载速度和文件大小
        String strProgress = Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal);
        // The size text comes formatted from Helpers, while the speed is shown as the raw value
        // with a KB/S suffix.
        mDownloadText.setText(strProgress);
        mDownloadSpeedText.setText(progress.mCurrentSpeed + "KB/S");
    }
}
