/*
 * Lets the user set a new password by entering it twice. Text watchers enable the submit button
 * only while both fields hold at least 6 characters after trimming. Input filters cap each field
 * at 16 characters and drop inserts made only of Chinese characters. The eye icons switch each
 * field between hidden and visible. Submitting sends both values to modifyPassword; on success the
 * new password is stored on user and the screen closes.
 */
package com.yb315.ct.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.yb315.ct.R;
import com.yb315.ct.base.BaseActivity;
import com.yb315.ct.bean.BaseResponseBean;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.util.CommonUtils;
import com.yb315.ct.util.RxSchedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalModifyPswActivity extends BaseActivity {

    @BindView(R.id.et_psw)
    EditText et_psw;
    @BindView(R.id.et_again_psw)
    EditText et_again_psw;
    @BindView(R.id.bt_sure)
    Button bt_sure;
    @BindView(R.id.iv_psw_show)
    ImageView iv_psw_show;
    @BindView(R.id.iv_again_psw_show)
    ImageView iv_again_psw_show;

    /**
     * Current eye-toggle states. Both start false, so the fields open hidden.
     */
    private boolean pswVisible;
    private boolean againPswVisible;
    private boolean pswVisibilityInit;
    private boolean againPswVisibilityInit;

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalModifyPswActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_modify_psw;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3F);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("修改密码", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs once before any typing, so the button starts disabled with the faded background
        // while both fields are empty.
        updateSubmitButton();
        // Applies the hidden input type and the closed-eye icon at start, whatever the layout
        // declares.
        updatePswVisibility(pswVisible);
        updateAgainPswVisibility(againPswVisible);
        initTextWatchers();
    }

    private void initTextWatchers() {
        et_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButton();
            }
        });
        et_again_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButton();
            }
        });
        // One filter is shared by both fields. Returning "" drops the inserted text and null keeps
        // it. The pattern must match the whole inserted chunk, so a pasted chunk that mixes Latin
        // letters with Chinese is kept, while one made only of Chinese characters is dropped.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                String speChat = "^[\\u4e00-\\u9fa5]+$";//匹配中文
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(charSequence.toString());
                if (matcher.matches()) {
                    return "";
                }
                return null;
            }
        };
        // Filters run in array order: the Chinese check first, then LengthFilter(16) cuts whatever
        // would push the field past 16 characters.
        et_psw.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(16)});
        et_again_psw.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(16)});
    }

    /**
     * All five ids reach this one method through the binding. The two row ids pass their matching
     * field to CommonUtils.focusAndSelectEnd.
     */
    @OnClick({R.id.iv_psw_show, R.id.iv_again_psw_show, R.id.bt_sure, R.id.ly_psw, R.id.ly_again_psw})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_psw_show:
                pswVisible = !pswVisible;
                updatePswVisibility(pswVisible);
                break;
            case R.id.iv_again_psw_show:
                againPswVisible = !againPswVisible;
                updateAgainPswVisibility(againPswVisible);
                break;
            case R.id.ly_psw:
                CommonUtils.focusAndSelectEnd(et_psw);
                break;
            case R.id.ly_again_psw:
                CommonUtils.focusAndSelectEnd(et_again_psw);
                break;
            case R.id.bt_sure:
                submitNewPsw();
                break;
        }
    }

    /**
     * Lengths are measured after trimming, so "  12345 " counts as 5 and keeps the button
     * disabled. Only a minimum length is checked here.
     */
    private void updateSubmitButton() {
        int againPswLen = et_again_psw.getText().toString().trim().length();
        int pswLen = et_psw.getText().toString().trim().length();
        if (againPswLen < 6 || pswLen < 6) {
            bt_sure.setEnabled(false);
            // The background is swapped together with setEnabled: a fixed faded shape while
            // disabled, and the selector while enabled.
            bt_sure.setBackground(getResources().getDrawable(R.drawable.shape_color_23dp_fcd297));
        } else {
            bt_sure.setEnabled(true);
            bt_sure.setBackground(getResources().getDrawable(R.drawable.selector_23dp));
        }
    }

    private void updatePswVisibility(boolean showPsw) {
        pswVisibilityInit = true;
        if (showPsw) {
            iv_psw_show.setImageResource(R.mipmap.icon_eye_open);
            et_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            iv_psw_show.setImageResource(R.mipmap.icon_eye_close);
            et_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // setInputType can move the cursor to the start, so the selection is put back at the end
        // to keep typing appended after a toggle.
        Editable text = et_psw.getText();
        Selection.setSelection(text, text.length());
    }

    /**
     * Same steps as updatePswVisibility, applied to the confirmation field and its icon.
     */
    private void updateAgainPswVisibility(boolean showPsw) {
        againPswVisibilityInit = true;
        if (showPsw) {
            iv_again_psw_show.setImageResource(R.mipmap.icon_eye_open);
            et_again_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            iv_again_psw_show.setImageResource(R.mipmap.icon_eye_close);
            et_again_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        Editable text = et_again_psw.getText();
        Selection.setSelection(text, text.length());
    }

    private void submitNewPsw() {
        // Trimmed the same way as in updateSubmitButton, so the request carries exactly the
        // strings the length check measured. input is final because the callback stores it.
        final String input = et_psw.getText().toString().trim();
        final String reputInput = et_again_psw.getText().toString().trim();
        showLoading();
        addDisposable(ApiClient.getInstance().getApiService().modifyPassword(input, reputInput)
                .compose(RxSchedulers.<BaseResponseBean>ioToMainTransformer())
                .subscribeWith(new ApiCallback<BaseResponseBean>() {
                    @Override
                    public void onSuccess(BaseResponseBean responseBaseData) {
                        ToastUtils.show("已修改");
                        // The locally stored password changes only after the server accepts the
                        // change. save persists it before the screen closes.
                        user.setSaasSsis(input);
                        user.save();
                        dismissLoading();
                        finish();
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        dismissLoading();
                        // Same rule as the rating list: only codes 300 to 399 show the server
                        // message; all other codes get the generic failure toast.
                        if (errorCode >= 300 && errorCode < 400) {
                            ToastUtils.show(message);
                        } else {
                            ToastUtils.show("修改失败，请重试");
                        }
                    }
                }));
    }

}
