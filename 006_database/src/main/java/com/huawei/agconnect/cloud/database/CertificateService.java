/*
 * Gathers what a secure connection to the cloud database needs: pem certificates copied from the
 * app assets into the app files directory, app identity and gateway host and port read from the
 * AGConnect services config, and client and user access tokens fetched from AGConnect services.
 * Every helper is static and reports failure by logging and returning an empty string or a partly
 * filled object rather than throwing. Token fetching blocks the calling thread for up to three
 * seconds while waiting on a task.
 */
package com.huawei.agconnect.cloud.database;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskExecutors;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class CertificateService {
    /**
     * Used as the port when the gateway URL carries no ":port" part.
     */
    private static final int DEFAULT_HTTPS_PORT = 443;

    private static final boolean IS_LOGIN_USER = true;

    private static final String DEFAULT_TOKEN = "";

    private static final String TAG = "CertificateService";

    /**
     * Seconds getToken waits for a pending token task before giving up.
     */
    private static final long DEFAULT_TIMEOUT = 3;

    private static final String END_FILE_TYPE = ".pem";

    /**
     * Upper bound on a certificate's size and also the copy buffer size.
     */
    private static final int MAX_CERT_LENGTH = 8192;

    /**
     * All helpers are static; AGConnectCloudDB.initialize passes a new instance to its native
     * setup call.
     */
    protected CertificateService() {}

    /**
     * Copy the pem certificates from the assets into the app's files directory.
     *
     * @return the cert path, or an empty string on failure.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    static String getCertPath() {
        Context context = AGConnectInstance.getInstance().getContext();
        if (context == null) {
            Log.e(TAG, "[getCertPath] The Context is invalid.");
            return DEFAULT_TOKEN;
        }
        try {
            // Only files under the "pem" assets folder are considered; an empty or missing folder
            // counts as failure.
            String[] fileNames = context.getAssets().list("pem");
            if ((fileNames == null) || (fileNames.length == 0)) {
                Log.e(TAG, "[getCertPath] The pem file is invalidate.");
                return DEFAULT_TOKEN;
            }

            for (String fileName : fileNames) {
                // Non-.pem files are skipped, so a folder holding no .pem file still returns the
                // directory path.
                if (!fileName.toLowerCase(Locale.ENGLISH).endsWith(END_FILE_TYPE)) {
                    Log.w(TAG, "[getCertPath] The file isn't the certification. The file name is " + fileName);
                    continue;
                }

                // One failed copy aborts the whole call, even if earlier files were copied.
                boolean isSuccess = copyFile(context, fileName);
                if (!isSuccess) {
                    Log.e(TAG, "[getCertPath] The pem file is copy failed.");
                    return DEFAULT_TOKEN;
                }
            }
        } catch (IOException exception) {
            Log.e(TAG, "[getCertPath] Get the file list failed.");
            return DEFAULT_TOKEN;
        }

        // On success the files directory with a trailing separator is returned, so callers can
        // append a file name directly.
        return context.getFilesDir() + File.separator;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static boolean copyFile(Context context, String fileName) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File file = new File(fileName);

        try {
            if (file.exists()) {
                return true;
            }

            inputStream = context.getAssets().open("pem" + File.separator + fileName);

            // available() serves as the size estimate; a file above 8192 bytes is refused before
            // anything is written.
            int size = inputStream.available();
            if (size > MAX_CERT_LENGTH) {
                Log.w(TAG, "[getCertPath] The cert File size is bigger than max file size.");
                return false;
            }

            // MODE_PRIVATE creates or truncates a file of the same name inside the app files
            // directory.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[MAX_CERT_LENGTH];
            int length = 0;
            // A read may return fewer bytes than asked, so the stream is read to its end and only
            // the bytes read are written.
            for (int read = inputStream.read(buffer); read != -1; read = inputStream.read(buffer)) {
                outputStream.write(buffer, 0, read);
                length += read;
            }
            outputStream.flush();
            Log.i(TAG, "[getCertPath] The cert File move success. file size is " + length);
            return true;
        } catch (IOException exception) {
            Log.e(TAG, "[getCertPath] The file copy failed.");
            return false;
        } finally {
            // Both streams are closed whichever way the method exits; a null stream is skipped by
            // closeStream.
            closeStream(outputStream);
            closeStream(inputStream);
        }
    }

    /**
     * Close errors are logged and swallowed so they never replace the copy result.
     */
    private static void closeStream(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "[closeStream] Close Stream failed.");
            }
        }
    }

    /**
     * Get appInfo for agc certificate.
     *
     * @return app info.
     */
    static AppInfo getAppInfo() {
        // Fields are filled in a fixed order and the method returns at the first missing value, so
        // later fields keep their defaults; a missing client_id, for example, leaves product,
        // domain, port and token unset.
        AppInfo appInfo = new AppInfo();

        Context context = AGConnectInstance.getInstance().getContext();
        if (context == null) {
            Log.e(TAG, "[getAppInfo] The Context is invalid.");
            return appInfo;
        }

        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
        if (config == null) {
            Log.e(TAG, "[getAppInfo] The config is null.");
            return appInfo;
        }

        String appId = config.getString("client/app_id");
        if (!isFieldValid(appId, "appId")) {
            return appInfo;
        }
        appInfo.setAppId(appId);

        String clientId = config.getString("client/client_id");
        if (!isFieldValid(clientId, "clientId")) {
            return appInfo;
        }
        appInfo.setClientId(clientId);

        String prodId = config.getString("client/product_id");
        if (!isFieldValid(prodId, "productId")) {
            return appInfo;
        }
        appInfo.setProductId(prodId);

        String url = config.getString("agcgw/url");
        if (!isFieldValid(url, "url")) {
            return appInfo;
        }
        // Sets both domain and port from the one "agcgw/url" string.
        parseServerUrl(url, appInfo);

        CredentialsProvider credentialsProvider =
                AGConnectInstance.getInstance().getService(CredentialsProvider.class);
        if (credentialsProvider == null) {
            Log.e(TAG, "[getAppInfo] The client token is null.");
            return appInfo;
        }

        try {
            // An interrupt while waiting is logged and leaves the client token empty.
            appInfo.setClientToken(getToken(credentialsProvider.getTokens()));
        } catch (InterruptedException e) {
            Log.e(TAG, "[getAppInfo] Interrupted failed.");
        }

        return appInfo;
    }

    static boolean isFieldValid(String value, String field) {
        if (CloudDBHelper.isNullOrEmpty(value)) {
            Log.e(TAG, "[getAppInfo] The " + field + " value is empty or null.");
            return false;
        }
        return true;
    }

    private static void parseServerUrl(String url, AppInfo appInfo) {
        String domainUrl = DEFAULT_TOKEN;
        int httpsPort = DEFAULT_HTTPS_PORT;
        // Text before "//" is dropped, then ":" splits host from port. For "h:8443" this gives
        // domain "h" and port 8443; "h" alone gives port 443.
        String[] splitUrl = url.split("//");
        String path = splitUrl.length > 1 ? splitUrl[1] : splitUrl[0];
        String[] splitPath = path.split(":");
        if (splitPath.length > 1) {
            domainUrl = splitPath[0];
            String port = splitPath[1].trim();
            try {
                httpsPort = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                domainUrl = "";
                httpsPort = 0;
            }
        } else {
            domainUrl = splitPath[0];
        }

        appInfo.setDomainURL(domainUrl);
        appInfo.setHttpsPort(httpsPort);
    }

    /**
     * Get UserInfo for user login info.
     *
     * @return user info.
     */
    static UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();

        AuthProvider authProvider = AGConnectInstance.getInstance().getService(AuthProvider.class);
        if (authProvider == null) {
            Log.w(TAG, "[getUserInfo] The provider is null.");
            return userInfo;
        }

        // Without a signed-in uid the returned object has no user id, login flag or token set.
        if (CloudDBHelper.isNullOrEmpty(authProvider.getUid())) {
            Log.w(TAG, "[getUserInfo] The user isn't login.");
            return userInfo;
        }

        userInfo.setUserId(authProvider.getUid());
        userInfo.setIsLoginUser(IS_LOGIN_USER);

        try {
            // The access token is fetched only after uid and login flag are set, so a timeout or
            // interrupt still leaves those two filled.
            userInfo.setAccessToken(getToken(authProvider.getTokens()));
        } catch (InterruptedException e) {
            Log.e(TAG, "[getUserInfo] Interrupted failed.");
        }

        return userInfo;
    }

    private static String getToken(Task<Token> tokenTask) throws InterruptedException {
        // A finished task is read at once, skipping the listener and the wait.
        if (tokenTask.isComplete()) {
            return getResult(tokenTask);
        }

        BlockingListener<Token> listener = new BlockingListener<>();
        // The immediate executor runs the callbacks on the thread that completes the task, so the
        // waiting thread does not need to be free to run them.
        tokenTask
                .addOnSuccessListener(TaskExecutors.immediate(), listener)
                .addOnFailureListener(TaskExecutors.immediate(), listener);

        // False means the three seconds passed before either callback fired; the empty token is
        // returned.
        if (!listener.awaitCompletion(DEFAULT_TIMEOUT, TimeUnit.SECONDS)) {
            Log.e(TAG, "[getToken] Timeout failed.");
            return DEFAULT_TOKEN;
        }

        // Reached after success or failure alike, since both callbacks release the latch;
        // getResult tells them apart.
        return getResult(tokenTask);
    }

    private static String getResult(Task<Token> tokenTask) {
        String result = DEFAULT_TOKEN;
        // A failed task yields the empty string instead of calling getResult on it.
        if (tokenTask.isSuccessful()) {
            result = tokenTask.getResult().getTokenString();
        } else {
            Log.e(TAG, "[getResult] Task execute failed.");
        }

        return result;
    }

    /**
     * Turns a task's success or failure callback into a one-shot signal that a thread can block on
     * with a timeout.
     */
    private static class BlockingListener<TResult>
            implements OnSuccessListener<TResult>, OnFailureListener {
        /**
         * Count of 1: whichever callback fires first releases every waiter.
         */
        private final CountDownLatch latch = new CountDownLatch(1);

        BlockingListener() {}

        @Override
        public final void onFailure(Exception exception) {
            Log.e(TAG, "[getToken] SyncListener onFailure. exception message is " + exception.getMessage());
            this.latch.countDown();
        }

        @Override
        public final void onSuccess(TResult result) {
            this.latch.countDown();
        }

        boolean awaitCompletion(long timeout, TimeUnit unit) throws InterruptedException {
            return this.latch.await(timeout, unit);
        }
    }
}
