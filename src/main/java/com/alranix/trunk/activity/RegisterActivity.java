/*
 * Drives account sign-up: a phone number is checked, a verification code is requested, and the
 * filled form is submitted, after which the new account is polled until the server reports it
 * ready. Getting a code is a two-step chain, checkPhoneAndSendCode then requestVerifyCode; the
 * first disables the send button, and the server failure paths and the end of the 60-second
 * countdown are where it is enabled again. submitRegister validates fields locally and stops at
 * the first failure; on a usable register reply it hands the returned id to pollPassport.
 * countDownTimer is the only non-view field, and onDestroy cancels it.
 */
package com.alranix.trunk.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alranix.trunk.R;
import com.alranix.trunk.util.QuqiLog;
import com.alranix.trunk.util.Validator;
import com.alranix.trunk.http.RequestController;
import com.alranix.trunk.http.iterface.HttpCallback;
import com.alranix.trunk.http.res.ESResponse;
import com.alranix.trunk.http.res.RegisterRes;
import com.alranix.trunk.widget.ClearableEditText;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

    private ClearableEditText phoneEdit;
    private ClearableEditText verifyCodeEdit;
    private TextView getVerifyCodeView;
    private ClearableEditText usernameEdit;
    private ClearableEditText passwordEdit;
    private ClearableEditText confirmPasswordEdit;
    /**
     * Replaced by each startCountDown call, so it holds only the latest timer; it stays null until
     * a code has been sent.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void initViews() {
        setToolbarTitle("注册");
        phoneEdit = findViewById(R.id.et_phone);
        verifyCodeEdit = findViewById(R.id.et_verify_code);
        getVerifyCodeView = findViewById(R.id.tv_get_verify_code);
        usernameEdit = findViewById(R.id.et_username);
        passwordEdit = findViewById(R.id.et_password);
        confirmPasswordEdit = findViewById(R.id.et_confirm_password);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });
        getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhoneAndSendCode();
            }
        });
        findViewById(R.id.tv_goto_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the service terms in the web view without finishing, so back returns to
                // the form with its input kept.
                Intent intent = new Intent(context, WebViewDetailActivity.class);
                intent.putExtra("url", "https://app.example/p/tiaokuan.html");
                intent.putExtra("title", "服务条款");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: phone empty, phone format,
     * code, name empty, name length, password empty, password rule, confirmation empty,
     * confirmation match. Every failing branch sets focusView, so it is non-null whenever cancel
     * is true.
     */
    private void submitRegister() {
        QuqiLog.log("app", "register");

        String phoneNumber = phoneEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(context, R.string.error_null_phone, Toast.LENGTH_SHORT).show();
            focusView = phoneEdit;
            cancel = true;
        } else if (!Validator.isPhoneNumber(phoneNumber)) {
            Toast.makeText(context, R.string.error_invalid_phone, Toast.LENGTH_SHORT).show();

            focusView = phoneEdit;
            cancel = true;
        } else if (!Validator.isVerifyCode(verifyCode)) {
            Toast.makeText(context, R.string.error_invalid_verify_code, Toast.LENGTH_SHORT).show();
            focusView = verifyCodeEdit;
            cancel = true;
        } else if (TextUtils.isEmpty(username)) {
            Toast.makeText(context, "姓名不能为空", Toast.LENGTH_SHORT).show();
            focusView = usernameEdit;
            cancel = true;
        } else if (username.length() > 20) {
            Toast.makeText(context, "姓名需小于20个字符", Toast.LENGTH_SHORT).show();
            focusView = usernameEdit;
            cancel = true;
        } else {
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(context, R.string.error_null_password, Toast.LENGTH_SHORT).show();
                focusView = passwordEdit;
                cancel = true;
            } else if (!Validator.isValidPassword(password)) {
                Toast.makeText(context, "密码为6位以上英文数字混合", Toast.LENGTH_SHORT).show();
                focusView = passwordEdit;
                cancel = true;
            } else if (TextUtils.isEmpty(confirmPassword)) {
                Toast.makeText(context, "请确认密码", Toast.LENGTH_SHORT).show();
                focusView = confirmPasswordEdit;
                cancel = true;
            } else if (!password.equals(confirmPassword)) {
                Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                focusView = confirmPasswordEdit;
                cancel = true;
            } else {
                cancel = false;
            }
        }

        if (cancel) {
            focusView.requestFocus();
            return;
        }

        // The loading indicator stays up through the register call and the whole polling phase; it
        // is hidden only on a failure, an exception or the final successful check.
        showLoading("注册中....");
        RequestController.INSTANCE.register(phoneNumber, verifyCode, username, password, confirmPassword,
                new HttpCallback() {
                    @Override
                    public void onSuccess(ESResponse response) {
                        RegisterRes data = (RegisterRes) response.data;
                        // Polling needs all three: err 0, a RegisterRes body and a non-empty
                        // personal_quqi_id; a missing id is handled like a server error. That path
                        // clears the code field, so a new code must be entered before
                        // resubmitting.
                        if (response.err == 0 && data != null && !TextUtils.isEmpty(data.personal_quqi_id)) {
                            pollPassport(data.personal_quqi_id);
                        } else {
                            hideLoading();
                            verifyCodeEdit.setText("");
                            Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
                            hideLoading();
                            QuqiLog.log("app","caode : " + response.err);
                        }
                    }

                    @Override
                    public void onException(Throwable error) {
                        Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
                        QuqiLog.log("app", "error : " + error.getMessage());
                        hideLoading();
                    }
                });
    }

    /**
     * Reached only after checkPhoneAndSendCode's server check returns err 0; it reads the phone
     * field again and so validates the number a second time before sending the request with
     * purpose "register".
     */
    public void requestVerifyCode() {
        QuqiLog.log("app", "verifyCodeLogin");

        String phoneNumber = phoneEdit.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(context, R.string.error_null_phone, Toast.LENGTH_SHORT).show();
            focusView = phoneEdit;
            cancel = true;
        } else if (!Validator.isPhoneNumber(phoneNumber)) {
            Toast.makeText(context, R.string.error_invalid_phone, Toast.LENGTH_SHORT).show();

            focusView = phoneEdit;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
            return;
        }

        RequestController.INSTANCE.getVerify(phoneNumber, "register", new HttpCallback() {
            @Override
            public void onSuccess(ESResponse response) {
                if (response.err == 0) {
                    Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show();
                    // On success the button is left disabled; the countdown's onFinish re-enables
                    // it after 60 seconds.
                    startCountDown();
                } else {
                    Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                    QuqiLog.log("app","caode : " + response.err);
                    getVerifyCodeView.setEnabled(true);
                    getVerifyCodeView.setText("重新发送");
                }
            }

            @Override
            public void onException(Throwable error) {
                Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                QuqiLog.log("app", "error : " + error.getMessage());

                getVerifyCodeView.setEnabled(true);
                getVerifyCodeView.setText("重新发送");
            }
        });
    }

    public void startCountDown() {
        // Sixty seconds in one-second ticks. Integer division truncates, so a tick with 59,990 ms
        // left shows "(59)", and the label counts down until onFinish restores the plain resend
        // text.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getVerifyCodeView.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                getVerifyCodeView.setEnabled(true);
                getVerifyCodeView.setText("重新发送");
            }
        }.start();
    }

    /**
     * First step of the send-code chain: after the local phone check it disables the button so
     * further taps cannot start parallel requests, then asks the server about the number; only err
     * 0 leads on to requestVerifyCode.
     */
    public void checkPhoneAndSendCode() {
        String phoneNumber = phoneEdit.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(context, R.string.error_null_phone, Toast.LENGTH_SHORT).show();
            focusView = phoneEdit;
            cancel = true;
        } else if (!Validator.isPhoneNumber(phoneNumber)) {
            Toast.makeText(context, R.string.error_invalid_phone, Toast.LENGTH_SHORT).show();
            focusView = phoneEdit;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
            return;
        }
        getVerifyCodeView.setEnabled(false);
        getVerifyCodeView.setText("正在发送");

        RequestController.INSTANCE.checkPhoneIsRegistered(phoneNumber, new HttpCallback() {
            @Override
            public void onSuccess(ESResponse response) {
                if (response.err == 0) {
                    requestVerifyCode();
                } else {
                    // A server refusal restores the initial label, while a network exception below
                    // shows the resend label instead.
                    getVerifyCodeView.setEnabled(true);
                    getVerifyCodeView.setText("获取验证码");
                    Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onException(Throwable error) {
                error.printStackTrace();
                getVerifyCodeView.setEnabled(true);
                getVerifyCodeView.setText("重新发送");
                Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Polls until the registered account is ready, retrying every second
    public void pollPassport(String passport) {
        RequestController.INSTANCE.checkPassport(passport, new HttpCallback() {
            @Override
            public void onSuccess(ESResponse response) {
                // Any non-zero err schedules another check, and only an exception or a closed
                // screen ends polling without success. RESULT_OK tells the caller an account was
                // created.
                if (response.err == 0) {
                    hideLoading();
                    Toast.makeText(context, "成功!", Toast.LENGTH_SHORT).show();
                    RegisterActivity.this.setResult(RESULT_OK);
                    finish();
                } else {
                    // Each retry is a fresh checkPassport call one second after the previous
                    // reply, so checks never overlap; the same id is reused every time.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                pollPassport(passport);
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onException(Throwable error) {
                // An exception ends polling without RESULT_OK and leaves the screen open with the
                // form still filled in.
                Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise go on updating this screen's views after it is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes the screen; no result is set here, so the caller receives the default
        // RESULT_CANCELED.
        finish();
    }
}
