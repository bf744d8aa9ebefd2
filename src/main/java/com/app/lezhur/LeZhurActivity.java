/*
 * Hosts the app's root controller and runs two flows that depend on another activity's result:
 * picking an image and paying for an order. Each flow stores one listener and starts an activity
 * with its own request code. onActivityResult uses that code to route the reply back to the
 * listener. On create it starts the push agent and listens for logins. Each login made while it is
 * still registered sends the device's push registration id to the server, and a successful send
 * removes the listener.
 */
package com.app.lezhur;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.app.core.app.ManagedActivity;
import com.app.lezhur.account.Account;
import com.app.lezhur.account.AccountManager;
import com.app.lezhur.domain.web.LzStore;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;

public class LeZhurActivity extends ManagedActivity implements LzStore.SetUmengPushTokenHandler,
                                                               Account.LoginListener {
    /**
     * The two request codes must differ, because onActivityResult tells the payment reply from the
     * image reply only by this value.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int REQUEST_CODE_IMAGEFIND = 2;

    private LeZhurController mLeZhurController = null;

    /**
     * Set by doFindImage and cleared once a path is delivered. Only one pick is tracked, so a
     * second call replaces the first listener.
     */
    private ImageFindListener mImageFindListener = null;

    /**
     * Set by doPay and never cleared, so it receives every later payment result until another
     * doPay replaces it.
     */
    private DoPayListener mPayListener = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The controller is built with this activity as its context and installed as the content
        // before the base onCreate runs.
        this.mLeZhurController = new LeZhurController(this);
        this.setContentController(this.mLeZhurController);
        super.onCreate(savedInstanceState);

        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.enable();
        PushAgent.getInstance(this).onAppStart();
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
        pushAgent.setNotificationClickHandler(notificationClickHandler);
        // This stays registered until the server accepts the push token or the activity goes. On
        // error it stays, so every later login sends the token again.
        AccountManager.get().addAccountLoginListener(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        AccountManager.get().removeAccountLoginListener(this);
        this.mLeZhurController = null;
        // Swapping in an empty frame takes the released controller's views out of the window.
        this.setContentView(new FrameLayout(this));
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            String result = "";
            String errorMsg = "";
            String extraMsg = "";
            boolean successed = false;

            // Only an OK result that carries data is read. Otherwise successed stays false, so a
            // cancel or any other result code reaches the listener as a failure.
            if (resultCode == Activity.RESULT_OK && data != null) {
                result = data.getExtras().getString("pay_result");
                errorMsg = data.getExtras().getString("error_msg");
                extraMsg = data.getExtras().getString("extra_msg");
                String payInfo = ("pay_result : " + result + "  error_msg: " + errorMsg
                        + "  extra_msg: " + extraMsg);
                // The comparison ignores case, so "success" and "SUCCESS" both give true, and any
                // other value gives false.
                successed = result.equalsIgnoreCase("success");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "User canceled ", Toast.LENGTH_SHORT).show();
            }

            // The listener is told in every branch, including cancel, which arrives as false.
            if (this.mPayListener != null) {
                this.mPayListener.onDoPayFinished(successed);
            }
        } else if (requestCode == REQUEST_CODE_IMAGEFIND) {
            if (data != null && data.getData() != null && this.mImageFindListener != null) {
                Uri uri = data.getData();
                String type = uri.getScheme();
                if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("file")) {
                    this.mImageFindListener.onImageFind(uri.getPath());
                    this.mImageFindListener = null;
                    return;
                }
                if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("content")) {
                    String[] filePathColumn = {
                        MediaStore.Images.Media.DATA
                    };
                    // With a content URI, the resolver is asked for the media DATA column, which
                    // holds a file path.
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null,
                            null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        // picturePath stays null when the cursor is empty or the column is absent,
                        // which gives an index of -1.
                        String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                        // The cursor is closed before the listener runs, so the listener never
                        // holds an open cursor.
                        cursor.close();
                        if (picturePath != null) {
                            this.mImageFindListener.onImageFind(picturePath);
                            this.mImageFindListener = null;
                            return;
                        }
                    }
                }
            }
            // This is reached when there is no data, the scheme is neither file nor content, or
            // the query returned no cursor or no path.
            Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lets the user pick any image through ACTION_GET_CONTENT. The reply comes back under
     * REQUEST_CODE_IMAGEFIND.
     */
    public void doFindImage(ImageFindListener listener) {
        this.mImageFindListener = listener;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_CODE_IMAGEFIND);
    }

    /**
     * Works in two steps: the server prepares a charge for the order and channel, and then the
     * payment activity is started with that charge.
     */
    public void doPay(Account account, String orderId, String channel,
            final DoPayListener listener) {
        this.mPayListener = listener;
        LzStore.get().PrePayPingpp(account, orderId, channel, new LzStore.PrePayPingppHandler() {

            @Override
            public void onPrePayPingppOk(String charge) {
                Intent intent = new Intent();
                String packageName = getPackageName();
                // The target class name is the app's package name plus
                // ".wxapi.WXPayEntryActivity"; for a package com.app.lezhur this gives
                // com.app.lezhur.wxapi.WXPayEntryActivity.
                ComponentName componentName = new ComponentName(packageName, packageName
                        + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            }

            @Override
            public void onPrePayPingppError(String msg) {
                // A prepay error only shows the message as a toast. mPayListener is not called in
                // this case.
                Toast.makeText(LeZhurActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    public void onSetUmengPushTokenOk(String id) {
        // Once the server has accepted the token, later logins stop sending it again.
        AccountManager.get().removeAccountLoginListener(this);
    }

    @Override
    public void onSetUmengPushTokenError(String msg) {
    }

    /**
     * Receives true only when the payment activity reported "success", ignoring case.
     */
    public interface DoPayListener {
        public void onDoPayFinished(boolean successed);
    }

    /**
     * Receives a file-system path for the chosen image.
     */
    public interface ImageFindListener {
        public void onImageFind(String path);
    }

    @Override
    public void onLoginOk(Account account) {
        // The current push registration id is sent for the logged-in account, and this activity
        // receives the outcome.
        LzStore.get().SetUmengPushToken(account, UmengRegistrar.getRegistrationId(this), this);

    }

    @Override
    public void onLoginError(Account account, String msg) {
    }
}
