/*
 * Runs a two-stage phone login header. Key strings arriving through the ITextCallback build a
 * phone number, and once that number validates the view slides into a verification stage where the
 * same keys build a code. Text watchers on the two fields do the work: the phone watcher validates
 * the number, then requests a code or holds off on one, then notifies the completion listener; the
 * code watcher submits the code once it has six characters. The shared isVerifying flag decides
 * which field a key edits. A countdown of postDelayed ticks hides the change-number button until
 * the 60-second request window has passed. The code watcher calls the LoginView without a null
 * check, so setLoginView must run before a six-character code is entered.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.bylshop.R;
import com.zalveno.utils.LoginInfoUtil;

import java.util.regex.Pattern;

public class NumberKeyboardHeader extends FrameLayout {
    private final String TAG = "NumberKeyboardHeader";

    private ImageView phoneNumberBgImg;
    private TextView inputHintTv;
    private TextView phoneNumberTv;
    private TextView infoTv;
    private TextView phoneNumberTextTv;
    private TextView phoneNumberFixedTv;
    private TextView verificationTextTv;
    private TextView verificationCodeTv;
    private TextView countDownTv;
    private Button changePhoneNumberBtn;

    /**
     * True from the start of the verification stage until showPhoneInputStage has scheduled its
     * animations. textCallback reads it to send key presses to the code field instead of the phone
     * field.
     */
    private boolean isVerifying = false;
    /**
     * Holds the code field's text just before each change, captured in beforeTextChanged, so
     * afterTextChanged can skip updates that leave the content the same.
     */
    private String lastVerificationCode;

    private LoginView loginView;
    private NumberKeyboard numberKeyboard;

    private LoginAndOrderInfoLayout.OnPhoneNumberInputCompleteListener phoneNumberInputCompleteListener;
    private LoginAndOrderInfoLayout.OnPhoneNumberChangeListener phoneNumberChangeListener;

    public NumberKeyboardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_number_keyboard_header, this, true);
        phoneNumberBgImg = (ImageView) findViewById(R.id.number_keyboard_header_phone_number_bg_img);
        inputHintTv = (TextView) findViewById(R.id.number_keyboard_header_input_hint_tv);
        phoneNumberTv = (TextView) findViewById(R.id.number_keyboard_header_phone_number_tv);
        phoneNumberTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                String phoneNumber = s.toString();
                // Shorter input only hides any earlier message; at 11 or more characters the text
                // is checked. Key presses keep appending with no length cap, so a 12th digit also
                // reaches this check, fails the mobile pattern and shows the failure message.
                if (phoneNumber.length() >= 11) {
                    if (isMobileNumber(phoneNumber) || isLocalNumber(phoneNumber)) {
                        // Switches stage first, which sets isVerifying, so further key presses go
                        // to the code field.
                        showVerificationStage();

                        phoneNumber = phoneNumberTv.getText().toString();
                        long lastRequestTime = LoginInfoUtil.getRequestVerificationCodeTime(getContext(), phoneNumber);
                        // A new code is requested only when more than 60 seconds have passed since
                        // the stored request time for this number. For example, a request made 45
                        // s ago is not repeated, and the countdown resumes with 15 s left.
                        boolean canRequestVerificationCode = (System.currentTimeMillis() - lastRequestTime) > 60 * 1000;
                        if (canRequestVerificationCode) {
                            // This branch starts no countdown itself, and each receiver is
                            // null-checked, so either may be absent.
                            if (numberKeyboard != null) {
                                numberKeyboard.requestVerificationCode(phoneNumber);
                            }
                            if (loginView != null) {
                                loginView.requestVerificationCode(phoneNumber);
                            }
                        } else {
                            // The 300 ms delay lets the verification stage's fade-in start first.
                            // Its start callback hides the countdown and shows the change button,
                            // which would otherwise override what startCountDown sets.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startCountDown();
                                    showInfo(getContext().getString(R.string.verify_code_receive_tips));
                                }
                            }, 300);
                        }

                        // Fires on every validated change, whether a code was requested or not.
                        if (phoneNumberInputCompleteListener != null) {
                            phoneNumberInputCompleteListener.onPhoneNumberInputComplete(phoneNumber);
                        }
                    } else {
                        infoTv.setText(R.string.verify_failed);
                        infoTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    infoTv.setVisibility(View.GONE);
                }
            }
        });
        infoTv = (TextView) findViewById(R.id.number_keyboard_header_info_tv);
        phoneNumberTextTv = (TextView) findViewById(R.id.number_keyboard_header_phone_number_text_tv);
        phoneNumberFixedTv = (TextView) findViewById(R.id.number_keyboard_header_phone_number_fixed_tv);
        verificationTextTv = (TextView) findViewById(R.id.number_keyboard_header_verification_text_tv);
        verificationCodeTv = (TextView) findViewById(R.id.number_keyboard_header_verification_code_tv);
        verificationCodeTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastVerificationCode = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String verificationCode = s.toString();
                // Returns early when the text is unchanged or was cleared, for example by the
                // change-number button's setText(""), and also while fewer than six characters are
                // present.
                if (verificationCode.equals(lastVerificationCode) || TextUtils.isEmpty(verificationCode)) {
                    return;
                }
                if (verificationCode.length() < 6) {
                    return;
                }
                // Both receivers get the number that was copied into phoneNumberFixedTv at the end
                // of the slide animation, not the live input. Each further digit past six verifies
                // again with the longer code.
                if (numberKeyboard != null) {
                    numberKeyboard.verifyMobileNumber(
                            phoneNumberFixedTv.getText().toString(), verificationCode);
                }
                loginView.verifyMobileNumber(
                        phoneNumberFixedTv.getText().toString(), verificationCode);
            }
        });
        changePhoneNumberBtn = (Button) findViewById(R.id.number_keyboard_header_change_phone_number_btn);
        changePhoneNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the code before returning to phone entry. The phone field keeps its
                // digits, so the next digit makes 12 characters and shows the failure message,
                // while a delete brings it back under 11.
                verificationCodeTv.setText("");
                showPhoneInputStage();
            }
        });
        countDownTv = (TextView) findViewById(R.id.number_keyboard_header_count_down_tv);
    }

    private boolean isMobileNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Matches exactly 11 digits beginning with 13, 15 (except 154), 17, 18 or 147; each prefix
        // plus the eight trailing digits totals 11.
        String regExp = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-9])|(147))\\d{8}$";
        Pattern regEx = Pattern.compile(regExp);
        return regEx.matcher(phoneNumber).matches();
    }

    private boolean isLocalNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Matches exactly 8 digits whose first digit is 5, 6, 8 or 9.
        String regExp = "^(5|6|8|9)\\d{7}$";
        Pattern regEx = Pattern.compile(regExp);
        return regEx.matcher(phoneNumber).matches();
    }

    /**
     * Seconds left in the resend window, shared by startCountDown and the tick chain.
     */
    private long countdownSeconds = 0;

    /**
     * Runs once per posted tick: it decrements, re-renders the label, then schedules the next
     * tick.
     */
    private void tickCountDown() {
        --countdownSeconds;
        countDownTv.setText(getContext().getString(R.string.fetch_data_after_seconds, countdownSeconds));
        scheduleTick();
    }

    /**
     * Posts the next tick one second later while seconds remain. At zero or below it ends the
     * countdown by hiding the label and showing the change-number button again.
     */
    private void scheduleTick() {
        if (countdownSeconds > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    tickCountDown();
                }
            }, 1000);
        } else {
            countDownTv.setVisibility(View.GONE);
            changePhoneNumberBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Derives the remaining seconds from the stored request time for the current input. Integer
     * division rounds the elapsed time down, so 45,800 ms elapsed gives 60 - 45 = 15. A result of
     * zero or less goes straight to the end state in scheduleTick.
     */
    public void startCountDown() {
        long lastRequestTime = LoginInfoUtil.getRequestVerificationCodeTime(
                this.getContext(), phoneNumberTv.getText().toString());
        long countdownSeconds = 60 - (System.currentTimeMillis() - lastRequestTime) / 1000;

        this.countdownSeconds = countdownSeconds;
        changePhoneNumberBtn.setVisibility(View.INVISIBLE);
        countDownTv.setVisibility(View.VISIBLE);
        countDownTv.setText(getContext().getString(R.string.fetch_data_after_seconds, countdownSeconds));
        scheduleTick();
    }

    public void showInfo(String text) {
        infoTv.setText(text);
        infoTv.setVisibility(VISIBLE);
    }

    /**
     * Animates into the verification stage. The input slides vertically by its on-screen distance
     * to the fixed label, which then takes over with a copy of the text. The code-stage widgets
     * fade in and the background image fades out. Screen positions are read at call time, so both
     * views must already be laid out.
     */
    private void showVerificationStage() {
        isVerifying = true;

        int[] xyFixed = new int[2];
        int[] xy = new int[2];
        phoneNumberFixedTv.getLocationOnScreen(xyFixed);
        phoneNumberTv.getLocationOnScreen(xy);
        TranslateAnimation ta = new TranslateAnimation(
                0, 0,
                0, xyFixed[1] - xy[1]);
        ta.setDuration(300);
        ta.setInterpolator(new AccelerateDecelerateInterpolator());
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                inputHintTv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                phoneNumberTv.setVisibility(View.INVISIBLE);
                phoneNumberFixedTv.setText(phoneNumberTv.getText());
                phoneNumberFixedTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        phoneNumberTv.startAnimation(ta);

        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(250);
        aa.setInterpolator(new AccelerateDecelerateInterpolator());
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                phoneNumberTextTv.setVisibility(View.VISIBLE);
                changePhoneNumberBtn.setVisibility(View.VISIBLE);
                countDownTv.setVisibility(View.GONE);
                verificationTextTv.setVisibility(View.VISIBLE);
                verificationCodeTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        phoneNumberTextTv.startAnimation(aa);
        changePhoneNumberBtn.startAnimation(aa);
        verificationTextTv.startAnimation(aa);
        verificationCodeTv.startAnimation(aa);

        AlphaAnimation aa2 = new AlphaAnimation(1, 0);
        aa2.setDuration(250);
        aa2.setInterpolator(new AccelerateDecelerateInterpolator());
        aa2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                phoneNumberBgImg.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        phoneNumberBgImg.startAnimation(aa2);
    }

    /**
     * Reverses showVerificationStage. The input slides back from the fixed label's position, the
     * code-stage widgets fade out and the background fades in. The change listener is notified
     * when that last fade ends.
     */
    private void showPhoneInputStage() {
        int[] xyFixed = new int[2];
        int[] xy = new int[2];
        phoneNumberFixedTv.getLocationOnScreen(xyFixed);
        phoneNumberTv.getLocationOnScreen(xy);
        TranslateAnimation ta = new TranslateAnimation(
                0, 0,
                xyFixed[1] - xy[1], 0);
        ta.setDuration(300);
        ta.setInterpolator(new AccelerateDecelerateInterpolator());
        phoneNumberFixedTv.setVisibility(View.INVISIBLE);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                phoneNumberTv.setVisibility(View.VISIBLE);
                infoTv.setVisibility(View.INVISIBLE);
                phoneNumberFixedTv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                inputHintTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        phoneNumberTv.startAnimation(ta);

        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(250);
        aa.setInterpolator(new AccelerateDecelerateInterpolator());
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                phoneNumberTextTv.setVisibility(View.INVISIBLE);
                changePhoneNumberBtn.setVisibility(View.INVISIBLE);
                verificationTextTv.setVisibility(View.INVISIBLE);
                verificationCodeTv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        phoneNumberTextTv.startAnimation(aa);
        verificationTextTv.startAnimation(aa);
        changePhoneNumberBtn.startAnimation(aa);
        verificationCodeTv.startAnimation(aa);

        AlphaAnimation aa2 = new AlphaAnimation(0, 1);
        aa2.setDuration(250);
        aa2.setInterpolator(new AccelerateDecelerateInterpolator());
        aa2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                phoneNumberBgImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (phoneNumberChangeListener != null) {
                    phoneNumberChangeListener.onPhoneNumberChange();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        phoneNumberBgImg.startAnimation(aa2);

        // Cleared as soon as the animations are scheduled, not when they finish, so key presses go
        // to the phone field right away.
        isVerifying = false;
    }

    /**
     * Exposes the callback that edits the phone or code field for each key string it receives.
     */
    public NumberKeyboardWrapper.ITextCallback getITextCallback() {
        return textCallback;
    }

    /**
     * Appends each key string to the active field, or removes the field's last character when the
     * string equals the delete resource; delete on an empty field does nothing. Every setText here
     * fires the matching TextWatcher, which is where validation and verification happen.
     */
    private NumberKeyboardWrapper.ITextCallback textCallback = new NumberKeyboardWrapper.ITextCallback() {
        @Override
        public void onText(String text) {
            String phoneNumber, verificationCode;
            if (isVerifying) {
                verificationCode = verificationCodeTv.getText().toString();
                if (text.equals(getResources().getString(R.string.number_keyboard_delete))) {
                    // Deleting during verification also clears and hides any message shown.
                    infoTv.setText("");
                    infoTv.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(verificationCode)) {
                        return;
                    }
                    text = verificationCode.substring(0, verificationCode.length() - 1);
                    verificationCodeTv.setText(text);
                } else {
                    verificationCodeTv.setText(verificationCode + text);
                }
            } else {
                phoneNumber = phoneNumberTv.getText().toString();
                if (text.equals(getResources().getString(R.string.number_keyboard_delete))) {
                    if (TextUtils.isEmpty(phoneNumber)) {
                        return;
                    }
                    text = phoneNumber.substring(0, phoneNumber.length() - 1);
                    phoneNumberTv.setText(text);
                } else {
                    phoneNumberTv.setText(phoneNumber + text);
                }
            }
        }
    };

    public void setLoginView(LoginView loginView) {
        this.loginView = loginView;
    }

    public void setNumberKeyboard(NumberKeyboard numberKeyboard) {
        this.numberKeyboard = numberKeyboard;
    }

    /**
     * Returns the live input text, which may be partial or longer than 11 digits.
     */
    public String getPhoneNumber() {
        String phoneNumber = phoneNumberTv.getText().toString();
        return phoneNumber;
    }

    public void setOnPhoneNumberInputCompleteListener(LoginAndOrderInfoLayout.OnPhoneNumberInputCompleteListener listener) {
        phoneNumberInputCompleteListener = listener;
    }

    public void setPhoneNumberChangeListener(LoginAndOrderInfoLayout.OnPhoneNumberChangeListener listener) {
        phoneNumberChangeListener = listener;
    }
}
