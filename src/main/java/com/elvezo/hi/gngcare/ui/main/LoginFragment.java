/*
 * Shows a six-digit PIN login screen whose keypad digits are reshuffled each time it is built,
 * with an optional biometric prompt. Each key press adds or removes a digit in mInputPin. At six
 * digits, onTextChanged schedules requestLogin with the PIN, while a successful biometric check
 * instead sends the Base64-decoded stored token with no PIN. requestLogin runs at most one
 * LoginHandler at a time; on success it stores the refresh and session tokens, re-encodes the
 * session token when biometrics are enabled, reports the login URL to mResultFragment and closes.
 * Depending on the server result, errors retry through requestLogin2 after a token refresh, show a
 * fail count, or reset the account.
 */
package com.elvezo.hi.gngcare.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.elvezo.hi.gngcare.GngApplication;
import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.common.AccountData;
import com.elvezo.hi.gngcare.common.Callback;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.common.Const;
import com.elvezo.hi.gngcare.common.UrlData;
import com.elvezo.hi.gngcare.network.handler.GngHandler;
import com.elvezo.hi.gngcare.network.handler.LoginHandler;
import com.elvezo.hi.gngcare.network.protocol.GngRes;
import com.elvezo.hi.gngcare.network.protocol.LoginRes;
import com.elvezo.hi.gngcare.ui.common.BaseActivity;
import com.elvezo.hi.gngcare.ui.common.BaseFragment;
import com.elvezo.hi.gngcare.ui.common.CommonUI;
import com.elvezo.hi.gngcare.ui.common.ResultFragment;
import com.elvezo.hi.gngcare.ui.popup.OkDialogFragment;
import com.core.network.NetworkProtocolHandler;
import com.core.network.NetworkProtocolHandlerReceiver;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Implements OnClickListener so the ten digit keys and the delete key all share the onClick
 * handler below.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Intent extra key under which either the login URL or the join URL is passed back to
     * mResultFragment.
     */
    public static String EXTRA_LOGIN_URL = "LOGIN_URL";

    private static final String TAG = "";
    private static void printLog(String msg)
    {
    }

    /**
     * Reuses any fragment already registered under the class's simple name, so repeated calls
     * rewire the same instance. The caller's result target and request code are set before the
     * fragment is shown in R.id.other_fragment.
     */
    public static void showFragment(BaseActivity parentActivity, ResultFragment resultFragment, int requestCode)
    {
        final String fragmentTag = LoginFragment.class.getSimpleName();
        LoginFragment f = (LoginFragment)parentActivity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if(f == null)
            f = new LoginFragment();
        f.mParentActivity = parentActivity;
        f.mResultFragment = resultFragment;
        f.mRequestCode = requestCode;
        BaseFragment.showFragment(parentActivity, R.id.other_fragment, f, false);
    }

    @Override
    protected boolean isStaticFragment(){return true;}

    /**
     * Six dot indicators, one per entered digit, plus the biometric key.
     */
    private ImageView mIvPincode1, mIvPincode2, mIvPincode3, mIvPincode4, mIvPincode5, mIvPincode6, mIvBiometric;
    private TextView mTvErrorMessage;
    /**
     * Non-null while a login request is in flight; requestLogin returns early while it is set, and
     * both result callbacks clear it.
     */
    private LoginHandler mLoginHandler;
    /**
     * Digits 0 to 9 in shuffled order; position i holds the digit drawn on keypad key i.
     */
    private ArrayList<Integer> mScrambledNumbers;

    /**
     * Refills the list with 0 to 9 and shuffles it, reusing one list across calls so each keypad
     * build gets a fresh order.
     */
    private void scrambleNumbers()
    {

        if(mScrambledNumbers == null)
            mScrambledNumbers = new ArrayList<Integer>();
        else
            mScrambledNumbers.clear();
        for(int i = 0; i <= 9; i++)
            mScrambledNumbers.add(i);

        // For example, after shuffling the list might start [7, 2, 0, ...], so key 0 shows 7 and
        // key 1 shows 2.
        Collections.shuffle(mScrambledNumbers);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = inflater.inflate(R.layout.fragment_login, null, false);
        setVisibleAppBar(false);

        mIvPincode1 = fragmentView.findViewById(R.id.login_pincode_1);
        mIvPincode2 = fragmentView.findViewById(R.id.login_pincode_2);
        mIvPincode3 = fragmentView.findViewById(R.id.login_pincode_3);
        mIvPincode4 = fragmentView.findViewById(R.id.login_pincode_4);
        mIvPincode5 = fragmentView.findViewById(R.id.login_pincode_5);
        mIvPincode6 = fragmentView.findViewById(R.id.login_pincode_6);

        mTvErrorMessage = fragmentView.findViewById(R.id.login_error_message);
        // Starts with no error text; updatePincodeUI also clears it once a first digit is typed.
        mTvErrorMessage.setText("");

        // The find-password link hands UrlData's find-password URL back as a RESULT_OK result
        // under Const.EXTRA_GOTO_URL. It then closes the fragment whether or not a result target
        // exists.
        fragmentView.findViewById(R.id.login_find_passwd).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mResultFragment != null)
                {
                    UrlData urlData = CommonInfo.getUrlData(mParentActivity);
                    Intent intent = new Intent();
                    intent.putExtra(Const.EXTRA_GOTO_URL, urlData.findPwdUrl);
                    mResultFragment.onFragmentResult(mRequestCode, Activity.RESULT_OK, intent);
                }
                closeFragment();
            }
        });

        fragmentView.findViewById(R.id.keypad_del).setOnClickListener(this);
        mIvBiometric = fragmentView.findViewById(R.id.keypad_bio);
        // The key is enabled only when the device supports biometrics; its visibility below
        // depends separately on whether the user turned biometric login on.
        mIvBiometric.setEnabled(CommonInfo.isSupportedBiometric(mParentActivity.getApplicationContext()));
        mIvBiometric.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // When biometric login is turned off, tapping the key shows a short toast instead
                // of the prompt.
                if(CommonInfo.getEnableBiometric(mParentActivity))
                    checkAndAuthenticate(mBiometricAuthCb);
                else
                    Toast.makeText(mParentActivity, "생체정보 설정 (미사용)", Toast.LENGTH_SHORT).show();
            }
        });

        // INVISIBLE rather than GONE keeps the key's slot, so the keypad layout does not shift.
        if(CommonInfo.getEnableBiometric(mParentActivity))
            mIvBiometric.setVisibility(View.VISIBLE);
        else
            mIvBiometric.setVisibility(View.INVISIBLE);


        initKeyPad(fragmentView);

        // Opens the biometric prompt automatically 200 ms after the view is created, but only if
        // biometric login is enabled at that moment.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(CommonInfo.getEnableBiometric(mParentActivity))
                    checkAndAuthenticate(mBiometricAuthCb);
            }
        }, 200);
        return fragmentView;
    }

    /**
     * Key view ids by position; index i is paired with mScrambledNumbers.get(i).
     */
    private final int[] mKeyPadRes =
            {R.id.keypad_idx_0, R.id.keypad_idx_1, R.id.keypad_idx_2, R.id.keypad_idx_3, R.id.keypad_idx_4, R.id.keypad_idx_5,
                    R.id.keypad_idx_6, R.id.keypad_idx_7, R.id.keypad_idx_8, R.id.keypad_idx_9};

    /**
     * Digit drawables indexed by digit value; the drawable id also serves as the key's tag, which
     * onClick maps back to a character.
     */
    private final int[] mKeyPadImageRes =
            {R.drawable.num_00, R.drawable.num_01, R.drawable.num_02, R.drawable.num_03, R.drawable.num_04,
                    R.drawable.num_05, R.drawable.num_06, R.drawable.num_07, R.drawable.num_08, R.drawable.num_09};

    /**
     * Gives each of the ten keys the image of its shuffled digit and tags the key with that
     * drawable id, so onClick reads the digit from the tag, not the key's position. For example,
     * if mScrambledNumbers.get(3) is 8, key keypad_idx_3 shows num_08 and pressing it types '8'.
     * Any partial PIN is cleared as well.
     */
    private void initKeyPad(View contentView)
    {
        scrambleNumbers();
        for(int index = 0; index <= 9; ++index)
        {
            ImageView iv = contentView.findViewById(mKeyPadRes[index]);
            iv.setImageResource(mKeyPadImageRes[mScrambledNumbers.get(index)]);
            iv.setTag(mKeyPadImageRes[mScrambledNumbers.get(index)]);
            iv.setOnClickListener(this);
        }
        mInputPin = "";
        updatePincodeUI(0);
    }

    /**
     * Receives the find-password, login or join URL through onFragmentResult with mRequestCode;
     * when it is null, those results are dropped.
     */
    public ResultFragment mResultFragment;
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data)
    {
        super.onFragmentResult(requestCode, resultCode, data);

    }

    /**
     * Disables all six indicators, then enables the first size of them. Size 3 lights indicators 1
     * to 3, size 0 clears them all, and any size above 6 behaves like 6.
     */
    private void updatePincodeUI(int size)
    {
        mIvPincode1.setEnabled(false);
        mIvPincode2.setEnabled(false);
        mIvPincode3.setEnabled(false);
        mIvPincode4.setEnabled(false);
        mIvPincode5.setEnabled(false);
        mIvPincode6.setEnabled(false);
        if(size > 0)
        {
            mIvPincode1.setEnabled(true);
            // Typing a first digit also clears the previous error message.
            mTvErrorMessage.setText("");
        }
        if(size > 1)
            mIvPincode2.setEnabled(true);
        if(size > 2)
            mIvPincode3.setEnabled(true);
        if(size > 3)
            mIvPincode4.setEnabled(true);
        if(size > 4)
            mIvPincode5.setEnabled(true);
        if(size > 5)
            mIvPincode6.setEnabled(true);
    }

    /**
     * Digits typed so far; reset after each six-digit submit and on keypad init.
     */
    private String mInputPin = "";
    /**
     * Only the delete key is recognised by its view id. Any other view registered here must carry
     * the Integer tag set by initKeyPad, because the tag is cast and switched on.
     */
    @Override
    public void onClick(View v)
    {

        // Keyboard key codes serve only as markers: KEYCODE_DELETE means backspace, and digits use
        // their character codes.
        int primaryCode = Keyboard.KEYCODE_DELETE;
        if(v.getId() != R.id.keypad_del)
        {
            switch((Integer)v.getTag())
            {
                case R.drawable.num_00: primaryCode = '0'; break;
                case R.drawable.num_01: primaryCode = '1'; break;
                case R.drawable.num_02: primaryCode = '2'; break;
                case R.drawable.num_03: primaryCode = '3'; break;
                case R.drawable.num_04: primaryCode = '4'; break;
                case R.drawable.num_05: primaryCode = '5'; break;
                case R.drawable.num_06: primaryCode = '6'; break;
                case R.drawable.num_07: primaryCode = '7'; break;
                case R.drawable.num_08: primaryCode = '8'; break;
                case R.drawable.num_09: primaryCode = '9'; break;
                default: primaryCode = Keyboard.KEYCODE_DONE; break;
            }
        }

        if(primaryCode == Keyboard.KEYCODE_DELETE)
        {
            // Delete on an empty PIN is ignored and does not call onTextChanged.
            if(mInputPin.length() <= 0)
                return;

            mInputPin = mInputPin.substring(0, mInputPin.length() - 1);
        }
        else
        {
            // For example, with mInputPin "12", pressing the key tagged num_05 makes it "125".
            mInputPin += Character.toString((char)primaryCode);
        }
        onTextChanged(mInputPin, mInputPin.length());
    }

    /**
     * Refreshes the indicators, and exactly at length 6 posts a login to the background handler
     * after 50 ms, clearing the PIN and indicators inside that same runnable. The text is captured
     * when posted, so key presses during the delay do not change what is sent.
     */
    private void onTextChanged(String text, int length)
    {
        updatePincodeUI(length);
        if(length == 6)
        {
            getBackgroundHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    requestLogin(text, null);
                    mInputPin = "";
                    updatePincodeUI(0);
                }
            }, 50);
        }
    }

    /**
     * BiometricPrompt delivers the callbacks below on this single-thread executor, so
     * decryptServerToken and the requestLogin it triggers run off the main thread.
     */
    private Executor mBiometricExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created on the first checkAndAuthenticate call and reused afterwards, staying bound to the
     * callback passed on that first call.
     */
    private BiometricPrompt mBiometricPrompt;
    /**
     * A negative-button error cancels the prompt, a success logs in with the stored token, and a
     * failed attempt adds nothing beyond the superclass call.
     */
    private BiometricPrompt.AuthenticationCallback mBiometricAuthCb = new BiometricPrompt.AuthenticationCallback()
    {
        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString)
        {
            super.onAuthenticationError(errorCode, errString);
            if(errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON)
            {
                if(mBiometricPrompt != null)
                    mBiometricPrompt.cancelAuthentication();
            }
        }

        @Override
        public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result)
        {
            decryptServerToken(result);
        }

        @Override
        public void onAuthenticationFailed()
        {
            super.onAuthenticationFailed();
        }
    };

    /**
     * Reads the stored server token, Base64-decodes it with NO_WRAP into a String using the
     * platform charset, and logs in with it as the secure token and a null PIN. If no token is
     * stored, no request is sent.
     */
    private void decryptServerToken(BiometricPrompt.AuthenticationResult result)
    {
        final String encryptedValue = CommonInfo.getSecServerToken(mParentActivity);
        String value = null;
        if(encryptedValue != null)
        {
            byte[] valueBytes = Base64.decode(encryptedValue, Base64.NO_WRAP);

            value = new String(valueBytes);

        }

        if(value != null)
        {
            requestLogin(null, value);
        }
    }

    /**
     * Shows the prompt only when a strong (Class 3) biometric can authenticate; any other
     * canAuthenticate status returns silently with no message.
     */
    private void checkAndAuthenticate(BiometricPrompt.AuthenticationCallback callback)
    {
        BiometricManager biomanager= BiometricManager.from(getParentActivity().getApplicationContext());
        int canAuth = biomanager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        if(canAuth == BiometricManager.BIOMETRIC_SUCCESS)
        {
            if(mBiometricPrompt == null)
                mBiometricPrompt = new BiometricPrompt(getParentActivity(), mBiometricExecutor, callback);
            BiometricPrompt.PromptInfo promptInfo = buildBiometricPromptInfo();
            mBiometricPrompt.authenticate(promptInfo);
        }
    }

    /**
     * Set by a first back press and cleared 2 s later; a second press within that window ends the
     * activity.
     */
    private boolean mIsPressedBackButton = false;
    /**
     * Always consumes the back press. A second press within 2000 ms clears the static session
     * token and finishes the host activity; otherwise the exit hint toast is shown and the flag is
     * armed.
     */
    @Override
    public boolean onBackPressed()
    {
        if(mIsPressedBackButton)
        {
            CommonInfo.SESSION_TOKEN = null;
            getParentActivity().finish();
        }
        else
        {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mIsPressedBackButton = false;
                }
            }, 2000);
            mIsPressedBackButton = true;
            Toast.makeText(getContext(), getString(R.string.back_button_toast_for_app_finish), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Callback naming requestLogin2 with one String argument, handed to
     * GngHandler.requestRefreshToken so the login is retried after a refresh. The name string must
     * match the method below.
     */
    private Callback mRequestLoginCb = new Callback(this, "requestLogin2", String.class);
    @SerializedName("requestLogin2")
    public void requestLogin2(String pincode)
    {
        requestLogin(pincode, CommonInfo.SESSION_TOKEN);
    }

    /**
     * Sends one login request carrying a PIN, a secure token, or both on a retry. A call made
     * while another request is pending is dropped rather than queued, so a biometric success
     * during a PIN request, for example, does nothing.
     */
    public void requestLogin(final String pincode, final String secToken)
    {

        if(mLoginHandler != null)
            return;

        mLoginHandler = new LoginHandler(mParentActivity, getParentFragmentManager(), new NetworkProtocolHandlerReceiver()
        {
            @Override
            public void onResultOk(NetworkProtocolHandler protocolHandler)
            {
                hideProgress();
                // Cleared before anything else so that a follow-up request can start.
                mLoginHandler = null;

                // Only a LoginRes with non-null data proceeds; otherwise the fragment stays open
                // and no message is shown.
                if(protocolHandler.m_res != null && protocolHandler.m_res instanceof LoginRes)
                {
                    LoginRes.LoginResult result = (LoginRes.LoginResult)protocolHandler.m_res.getData();
                    if(result != null)
                    {
                        AccountData accountData = CommonInfo.getAccountData(getContext());
                        accountData.refreshToken = result.refreshToken;
                        // The refresh token is persisted through AccountData, while the session
                        // token goes to the static CommonInfo.SESSION_TOKEN.
                        CommonInfo.setAccountData(getContext(), accountData);

                        CommonInfo.SESSION_TOKEN = result.sessionToken;

                        // With biometric login enabled, the new session token is Base64-encoded
                        // and stored for decryptServerToken to read back on the next biometric
                        // login; a null or empty token clears the stored value.
                        if(CommonInfo.getEnableBiometric(mParentActivity))
                        {
                            if(CommonInfo.SESSION_TOKEN != null && CommonInfo.SESSION_TOKEN.length() > 0)
                            {

                                // This encoding and the decoding in decryptServerToken both use
                                // the platform default charset, so the round trip yields the same
                                // string.
                                String encodedData = Base64.encodeToString(CommonInfo.SESSION_TOKEN.getBytes(), Base64.NO_WRAP);
                                CommonInfo.setSecServerToken(mParentActivity, encodedData);
                            }
                            else
                            {
                                CommonInfo.setSecServerToken(mParentActivity, null);
                            }
                        }

                        // The login URL is reported only when UrlData has one and a result target
                        // is set; the fragment closes either way.
                        UrlData urlData = CommonInfo.getUrlData(getContext());
                        if(urlData != null && urlData.loginUrl != null)
                        {
                            String loginUrl = urlData.loginUrl;
                            if(mResultFragment != null)
                            {
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_LOGIN_URL, loginUrl);
                                mResultFragment.onFragmentResult(mRequestCode, Activity.RESULT_OK, intent);
                            }
                        }

                        closeFragment();
                    }
                }
            }

            @Override
            public boolean onError(int errCode, NetworkProtocolHandler protocolHandler)
            {
                hideProgress();
                mLoginHandler = null;
                if(6301 == errCode)
                {
                    GngRes gngRes = (GngRes)protocolHandler.m_res;
                    // An expired token is refreshed, and the login is then retried through
                    // mRequestLoginCb with the same PIN.
                    if(gngRes != null && gngRes.isExpiredToken())
                    {
                        GngHandler.requestRefreshToken(getContext(), getParentFragmentManager(), mRequestLoginCb, pincode);
                        return true;
                    }
                    else if(protocolHandler.m_res != null && protocolHandler.m_res instanceof LoginRes)
                    {
                        LoginRes.LoginResult result = (LoginRes.LoginResult)protocolHandler.m_res.getData();
                        if(result != null && result.rsCode != null)
                        {
                            // rsCode "2" with a fail count other than "5" shows that count in the
                            // error text; for example, failCount "3" fills the login_error_message
                            // format with "3". A count of "5" or a missing count falls through to
                            // the reset branch below.
                            if(result.rsCode.equals("2") && result.failCount != null && !result.failCount.equals("5"))
                            {
                                final String count = result.failCount;
                                getBackgroundHandler().post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        mTvErrorMessage.setText(getString(R.string.login_error_message, count));
                                    }
                                });
                                return true;
                            }
                            else if(result.rsCode.equals("1"))
                            {
                                GngHandler.requestRefreshToken(getContext(), getParentFragmentManager(), mRequestLoginCb, pincode);
                                return true;
                            }
                            else
                            {

                                // Any other rsCode, including "2" with a fail count of "5", shows
                                // a password-reset dialog. Its button only dismisses the dialog;
                                // the reset itself happens in the dismiss listener.
                                OkDialogFragment dialogFragment = CommonUI.createOkDialog(-1, R.string.passwd_reset_popup_desc, R.string.passwd_reset_popup_button,
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i)
                                            {
                                                dialogInterface.dismiss();
                                            }
                                        });

                                dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener()
                                {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface)
                                    {
                                        // Clears the stored uniqueId, resets the application, and
                                        // reports result.joinUrl under EXTRA_LOGIN_URL before
                                        // closing.
                                        try
                                        {
                                            AccountData accountData = CommonInfo.getAccountData(getContext());
                                            accountData.uniqueId = null;
                                            CommonInfo.setAccountData(getContext(), accountData);

                                            GngApplication.getApp().reset();

                                            if(mResultFragment != null)
                                            {
                                                Intent intent = new Intent();
                                                intent.putExtra(EXTRA_LOGIN_URL, result.joinUrl);
                                                mResultFragment.onFragmentResult(mRequestCode, Activity.RESULT_OK, intent);
                                            }
                                            closeFragment();
                                        }
                                        catch(IllegalStateException e)
                                        {
                                            GngApplication.getApp().getMainActivity().finish();
                                            CommonInfo.printDebugInfo(e);
                                        }
                                    }
                                });
                                try
                                {
                                    // FragmentManager throws IllegalStateException when the state
                                    // has already been saved; here it is only logged, and the
                                    // error still counts as handled.
                                    dialogFragment.show(getParentFragmentManager(), "derr");
                                }
                                catch(IllegalStateException e)
                                {
                                    CommonInfo.printDebugInfo(e);
                                }
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
        // Progress is shown once the handler exists; both result callbacks hide it again.
        showProgress();
        mLoginHandler.request(pincode, secToken);
    }
}
