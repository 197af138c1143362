package com.priveria.shc.main.help;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.constant.SHCConstant;
import com.jallatec.smartcam.R;

import java.io.File;
import java.util.Locale;

import unnamed.HttpRequest;
import unnamed.HttpResponseHandler;
import unnamed.ToastHelper;

/**
* HelpActivity 사용자 가이드 액티비티
* @Class Values
* BASE_GUIDE_URL 기본 사용자 가이드 URL (언어, 디바이스 타입, 모델명을 파라미터로 사용)
* BASE_DOWNLOAD_URL 기본 다운로드 URL
* mAvailableLanguage 사용자 가이드에서 지원하는 언어 스트링
* mHttpClient Http 통신 클라이언트
* mDownloadManager 다운로드 시스템 서비스
* mRequest 다운로드 요청
*************************************************
* @see android.view.View.OnClickListener
*/
public class HelpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Format arguments: %1$s is the language code from getUrl and %2$s is the model name. For
     * example, language "de" with model M gives "...lang=de&type=android&model=M".
     */
    private static final String BASE_GUIDE_URL = "https://www-eu01.camservice.example/web/ManualProduct.stw?lang=%1$s&type=android&model=%2$s";
    /**
     * The guide server's success response is appended directly after this base with no separator
     * added.
     */
    private static final String BASE_DOWNLOAD_URL = "https://www-eu01.camservice.example";

    private final String LANGUAGE_KOREA = "ko";
    private final String LANGUAGE_ENGLISH = "en";
    private final String LANGUAGE_FRANCE = "fr";
    private final String LANGUAGE_SPAIN = "es";
    private final String LANGUAGE_GERMANY = "de";
    private final String LANGUAGE_TAIWAN = "tw";
    private final String LANGUAGE_CHINA = "zh";

    /**
     * Only these codes are sent as they are. Any other locale falls through to the Taiwan check in
     * getUrl, or else to English.
     */
    private final String[] mAvailableLanguage = {
            LANGUAGE_KOREA, LANGUAGE_ENGLISH, LANGUAGE_FRANCE, LANGUAGE_SPAIN, LANGUAGE_GERMANY, LANGUAGE_TAIWAN
    };

    private HttpRequest mHttpClient;
    private DownloadManager mDownloadManager;
    private DownloadManager.Request mRequest;

    private boolean isDownloading = false;
    private long mDownloadId = -1;

    /**
     * Reacts to every DOWNLOAD_COMPLETE broadcast received while registered, whatever its download
     * id. It clears the busy flag and opens the system downloads list.
     */
    private BroadcastReceiver mCompleteReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            isDownloading = false;
            Intent downloadIntent = new Intent();
            downloadIntent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
            startActivity(downloadIntent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_help_main_activity);
        initialize();
    }

    /**
     * <pre>
     * 초기화 작업
     * 1. 서비스 및 레퍼런스 초기화
     * 2. 리스너 설정
     * </pre>
     */
    private void initialize() {
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        mHttpClient = new HttpRequest();

        LinearLayout snh1010button = (LinearLayout) findViewById(R.id.help_snh_1010);
        LinearLayout snh1011button = (LinearLayout) findViewById(R.id.help_snh_1011);
        LinearLayout sec6410button = (LinearLayout) findViewById(R.id.help_sec_6410);

        snh1010button.setOnClickListener(this);
        snh1011button.setOnClickListener(this);
        sec6410button.setOnClickListener(this);

        TextView textView1 = (TextView) findViewById(R.id.txt_1010_name);
        TextView textView2 = (TextView) findViewById(R.id.txt_1011_name);
        TextView textView3 = (TextView) findViewById(R.id.txt_6410_name);

        textView1.setText(SHCConstant.EnumCameraModel.MODEL_SNH_1010N.model);
        textView2.setText(SHCConstant.EnumCameraModel.MODEL_SNH_1011N.model);
        textView3.setText(SHCConstant.EnumCameraModel.MODEL_SNH_P6410BN.model);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 리시버 설정
        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        // Registered here and unregistered in onPause so the calls stay balanced. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(mCompleteReceiver, filter);

        if (isDownloading && mDownloadId != -1) {
            Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(mDownloadId));
            if (cursor != null) {
                if (!cursor.moveToFirst() || (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        & (DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_FAILED)) != 0) {
                    isDownloading = false;
                }
                cursor.close();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterReceiver(mCompleteReceiver);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Ignores clicks while a URL request or download is pending. The completion receiver, the
        // HTTP failure callback or the status check in onResume clears this flag.
        if (isDownloading) {
            return;
        }

        // mkdirs returns false without throwing when the directory already exists, so this runs on
        // every click.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        path.mkdirs();

        final int id = view.getId();

        if (id == R.id.help_snh_1010) {
            downloadGuide(SHCConstant.EnumCameraModel.MODEL_SNH_1010N.model);
        }
        else if (id == R.id.help_snh_1011) {
            downloadGuide(SHCConstant.EnumCameraModel.MODEL_SNH_1011N.model);
        }
        else if (id == R.id.help_sec_6410) {
            downloadGuide(SHCConstant.EnumCameraModel.MODEL_SNH_P6410BN.model);
        }
    }

    /**
     * Builds the URL to get the guide document.
     *
     * @param model_name The name of the model.
     * @return The URL of the guide docuement.
     */
    private String getUrl(String model_name) {
        String language;
        // Language rules: an exact match in mAvailableLanguage wins, "zh" with country TW maps to
        // "tw", and anything else maps to "en". For example, zh_TW gives "tw", zh_CN gives "en"
        // and fr_CA gives "fr".
        Locale locale = getResources().getConfiguration().locale;
        String country = locale.getCountry().toLowerCase();
        String languageCode = locale.getLanguage();
        boolean isAvailable = false;

        for (int i = 0; i < mAvailableLanguage.length; i++) {
            if (languageCode.equals(mAvailableLanguage[i])) {
                isAvailable = true;
                break;
            }
        }

        if (isAvailable) {
            language = languageCode;
        }
        else if (languageCode.equals(LANGUAGE_CHINA) && country.equals(LANGUAGE_TAIWAN)) {
            language = LANGUAGE_TAIWAN;
        }
        else {
            language = LANGUAGE_ENGLISH;
        }

        String url = String.format(BASE_GUIDE_URL, language, model_name);

        return url;
    }

    /**
     * Starts downloading the guide document.
     *
     * @param model_name The name of the model.
     */
    private void downloadGuide(String model_name) {
        // Set before the asynchronous request starts, so a second click is rejected at once.
        isDownloading = true;
        mDownloadId = -1;

        getHelpGuideUrl(model_name);
    }

    /**
     * Acquires the URL address of the guide document.
     *
     * @param model_name The name of the model.
     */
    private void getHelpGuideUrl(final String model_name) {
        String url = getUrl(model_name);

        mHttpClient.send(getApplicationContext(), url, new HttpResponseHandler() {
            @Override
            public final void onSuccess(String response) {
                Uri uri = null;

                // For example, a response of "/a/guide.pdf" becomes BASE_DOWNLOAD_URL followed by
                // "/a/guide.pdf".
                uri = Uri.parse(String.format("%s%s", BASE_DOWNLOAD_URL, response));
                downloadFile(uri, model_name);
            }

            @Override
            public final void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Cleared so the user can retry after a server failure.
                isDownloading = false;

                ToastHelper.makeText(getApplicationContext(), R.string.Connect_Fail_Server, Toast.LENGTH_LONG);
                ToastHelper.show();
            }
        });
    }

    /**
     * Starts the download action.
     */
    private void downloadFile(Uri uri, String model_name) {
        // The title is shown in the system download notification. The id returned by enqueue is
        // kept so onResume can check its status, and completion is handled by mCompleteReceiver.
        mRequest = new DownloadManager.Request(uri);
        mRequest.setTitle(model_name);
        mDownloadId = mDownloadManager.enqueue(mRequest);
    }
}
