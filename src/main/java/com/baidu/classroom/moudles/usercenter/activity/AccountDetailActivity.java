/*
 * Shows the signed-in user's profile and lets them edit real name, sex, QQ number and school, then
 * saves the changes. onCreate binds the views and fills them from AccountManager's cached
 * AccountInfo and AccountDetail, and asks AccountInfoLoader to fetch the detail when none is
 * cached. The account-change callbacks refill the same views. Sex is kept in the sexIcon tag, and
 * a school picked elsewhere arrives through onNewIntent into schoolSelection. saveAccountInfo
 * checks the name, sends the fields through the user API, and on a zero result writes them back
 * into both cached objects, notifies listeners and closes the screen.
 */
package com.baidu.classroom.moudles.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.classroom.ApiProvider;
import com.baidu.classroom.R;
import com.baidu.classroom.activitys.base.SuperActivity;
import com.baidu.classroom.moudles.selectschool.SelectProviceActivity;
import com.baidu.classroom.moudles.selectschool.model.School;
import com.baidu.classroom.moudles.selectschool.model.SchoolSelection;
import com.baidu.classroom.moudles.usercenter.account.AccountInfoLoader;
import com.baidu.classroom.stats.StatUtil;
import com.baidu.skeleton.account.AccountManager;
import com.baidu.skeleton.account.model.AccountDetail;
import com.baidu.skeleton.account.model.AccountInfo;
import com.baidu.skeleton.network.ApiCallback;
import com.baidu.skeleton.network.ApiErrors;
import com.baidu.skeleton.network.BaseResponse;
import com.baidu.skeleton.utils.ImageLoader;
import com.baidu.skeleton.utils.KeyboardListener;
import com.baidu.skeleton.utils.StringUtils;
import com.baidu.skeleton.widget.ConfirmDialogSex;
import com.baidu.skeleton.widget.LoadingView;
import com.baidu.skeleton.widget.TipToast;
import com.baidu.skeleton.widget.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 *  个人信息修改页面
 */
public class AccountDetailActivity extends SuperActivity implements KeyboardListener.Callback {

    /**
     * Set to this in onCreate so the click listeners and toasts can reach the activity.
     */
    private Context context;
    private ImageView avatarView; 			    //右边头像
    private TextView nicknameView; 			    //昵称
    private ImageView sexIcon; 			    //右边性别
    private EditText realNameEdit;				    //用户真实姓名
    private TextView sexText;				    //右边的性别
    private EditText qqEdit;				    //qq号
    private TextView schoolNameView;					//所在学校名称

    private TextView titleView; 			    //标题：我的资料
    private TextView saveText;                 //右边保存
    private RelativeLayout selectSchoolLayout;
    private View backView;
    private LinearLayout rootView;
    private View saveButton;
    /**
     * Registered as a global layout listener on the decor view in initViews, with this activity as
     * its Callback.
     */
    private KeyboardListener keyboardListener;
    /**
     * Set only by onNewIntent. When it holds a School, saveAccountInfo sends that school instead
     * of the cached one.
     */
    private SchoolSelection schoolSelection;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            schoolSelection = (SchoolSelection) intent.getSerializableExtra("select_school_modle");
        }
        if (schoolSelection != null && schoolNameView != null) {
            School school = schoolSelection.getSchool();
            if (school != null) {
                schoolNameView.setText(school.getName());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_accountdetail);
        initViews();
        // A load is started when no detail is cached, but the refresh below runs at once with
        // whatever is cached and does not wait for that load.
        if (AccountManager.getInstance().getAccountDetail() == null) {
            AccountInfoLoader.loadAccountDetail(AccountManager.getInstance().getAccount());
        }
        refreshAccountInfo();

        StatUtil.onAccountDetailShown(this);
    }

    /**
     * Both account callbacks ignore their argument and re-read the cached objects from
     * AccountManager.
     */
    @Override
    public void onAccountInfoChange(AccountInfo account) {
        refreshAccountInfo();
    }

    @Override
    public void onAccountExtraInfoChange(AccountDetail account) {
        refreshAccountInfo();
    }

    private void initViews() {
        rootView = (LinearLayout) findViewById(R.id.root_view);
        avatarView = (ImageView) findViewById(R.id.mine_logo_iv);
        nicknameView = (TextView) findViewById(R.id.nike_name_tv);
        sexIcon = (ImageView) findViewById(R.id.sex_iv);
        realNameEdit = (EditText) findViewById(R.id.real_name);
        sexText = (TextView) findViewById(R.id.sex_name);
        qqEdit = (EditText) findViewById(R.id.qq_num_tv);
        schoolNameView = (TextView) findViewById(R.id.myshoolname);
        selectSchoolLayout = (RelativeLayout) findViewById(R.id.select_school_layout);
        titleView = (TextView) findViewById(R.id.title_center_tv);
        saveText = (TextView) findViewById(R.id.title_right_tv);
        saveButton = findViewById(R.id.title_right_rl);
        saveText.setText("保存");
        titleView.setText("我的资料");

        backView = findViewById(R.id.title_left_iv);

        // Tapping either the sex text or the icon opens the same dialog.
        sexText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });

        sexIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });

        // Tag 0 means no sex has been chosen. showSexDialog and saveAccountInfo cast this tag to
        // Integer, so it must be set before either of them runs.
        sexIcon.setTag(0);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAccountInfo();
            }
        });

        selectSchoolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the province picker with an empty SchoolSelection under the same extra
                // key that onNewIntent reads.
                Intent intent = new Intent(context, SelectProviceActivity.class);
                SchoolSelection model = new SchoolSelection();
                intent.putExtra("select_school_modle", model);
                startActivity(intent);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skips a second finish if the activity is already closing.
                if (!isFinishing()) {
                    finish();
                }
            }
        });

        // The screen metrics and the decor view are handed to KeyboardListener, which is then
        // attached to the decor view's global layout passes.
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        keyboardListener = new KeyboardListener(getWindow().getDecorView(), displaysMetrics, this);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

    }

    @Override
    public void onKeyboardHide(int keyboardHeight) {
    }

    /**
     * Only the focused edit field is touched. The keyboard height is unused in both keyboard
     * callbacks.
     */
    @Override
    public void onKeyboardShow(int keyboardHeight) {
        // 键盘弹出时把光标移到输入内容末尾
        if (realNameEdit.isFocused())
            Selection.setSelection(realNameEdit.getText(), realNameEdit.getText().length());
        if (qqEdit.isFocused())
            Selection.setSelection(qqEdit.getText(), qqEdit.getText().length());
    }

    private void showSexDialog() {

        // The dialog opens on the current tag: 0 when unset, otherwise 1 or 2 from an earlier
        // choice or refresh.
        int sex = (Integer) sexIcon.getTag();
        ConfirmDialogSex.setSex(sex);
        ConfirmDialogSex.setOnConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any dialog value other than 1 is stored as 2, so confirming always leaves the
                // tag at 1 or 2 and makes the icon visible.
                if (ConfirmDialogSex.getSex() == 1) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.icon_bind_boy);
                    sexText.setText("男");
                    sexIcon.setTag(1);
                } else {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.icon_bind_girl);
                    sexIcon.setTag(2);
                    sexText.setText("女");
                }
                ConfirmDialogSex.dismiss();
            }
        });
        ConfirmDialogSex.show(this);
    }

    /**
     * Copies cached account data into the views. Each call overwrites whatever the user has typed
     * into the real name and QQ fields.
     */
    private void refreshAccountInfo() {
        AccountInfo account = AccountManager.getInstance().getAccount();
        AccountDetail accountDetail = AccountManager.getInstance().getAccountDetail();

        if (account != null) {
            if(accountDetail!=null) {
                // The detail's nickname is preferred. The account's nickname is used when there is
                // no detail or the detail's nickname is null.
                nicknameView.setText(accountDetail.getNickname() != null ? accountDetail.getNickname() : account.getNickname());
            } else {
                nicknameView.setText(account.getNickname());
            }
            realNameEdit.setText(account.getRealName() != null ? account.getRealName() : "");
            // Sex 2 shows the girl icon and sex 1 the boy icon. Any other value hides the icon and
            // clears the text but leaves the tag unchanged, so the tag stays 0 unless it was set
            // earlier.
            if (account.getSex() == 2) {
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageResource(R.drawable.icon_bind_girl);
                sexIcon.setTag(2);
                sexText.setText("女");
            } else if (account.getSex() == 1) {
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageResource(R.drawable.icon_bind_boy);
                sexText.setText("男");
                sexIcon.setTag(1);
            } else {
                sexIcon.setVisibility(View.GONE);
                sexText.setText("");
            }
            // The default portrait drawable is passed as the placeholder for the avatar.
            ImageLoader.loadImage(this, account.getPortraitUrl(), R.drawable.base_portrait_default, avatarView);
        }

        // This block runs even when there is no AccountInfo. Null strings become empty text.
        if (accountDetail != null) {
            schoolNameView.setText(accountDetail.getSchoolName() != null ? accountDetail.getSchoolName() : "");
            qqEdit.setText(accountDetail.getQq() != null ? accountDetail.getQq() : "");
        }
    }

    /**
     * Results are not handled here. The school choice is read in onNewIntent instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void saveAccountInfo() {
        // The real name must be non-empty and pass StringUtils.isChinese. Either failure shows a
        // tip and returns before the loading view appears.
        if (realNameEdit.getText() == null || TextUtils.isEmpty(realNameEdit.getText().toString())) {
            TipToast.show(context, "真实姓名不能为空");
            return;
        } else {
            if (!StringUtils.isChinese(realNameEdit.getText().toString())) {
                TipToast.show(context, "真实姓名只能是汉字");
                return;
            }
        }

        // The overlay is hidden again on a zero result, in onFailure, or in the catch block.
        LoadingView.show(context, rootView);
        String userId = AccountManager.getInstance().getUserId();
        String realName = "";
        if (realNameEdit.getText() != null) {
            realName = realNameEdit.getText().toString();
        }
        String qq = "";
        if (qqEdit.getText() != null) {
            qq = qqEdit.getText().toString();
        }
        // With no school picked on this visit, the cached detail's school is sent and kept.
        long schoolId = 0;
        String schName = "";
        AccountDetail cachedDetail = AccountManager.getInstance().getAccountDetail();
        if (cachedDetail != null) {
            schoolId = cachedDetail.getSchoolId();
            schName = cachedDetail.getSchoolName() != null ? cachedDetail.getSchoolName() : "";
        }
        // A school picked on this visit overrides the cached one. For example, with cached id 5
        // and picked id 9, id 9 is sent along with the picked name.
        if (schoolSelection != null) {
            School school = schoolSelection.getSchool();
            if (school != null) {
                schoolId = school.getId();
                schName = school.getName();
            }
        }
        // These final copies let the anonymous callback cache exactly the values that were sent.
        final String savedQq = qq;
        // When no sex was ever set, 0 is sent.
        final int sex = (Integer) sexIcon.getTag();
        final String savedRealName = realName;
        final long savedSchoolId = schoolId;
        final String savedSchoolName = schName;
        try {
            // The school name is not sent with the request, but it is stored in the cached detail
            // on success.
            ApiProvider.getUserApi().updateUserInfo(userId, realName, sex, qq, schoolId)
                    .enqueue(new ApiCallback<BaseResponse>() {
                @Override
                public void onSuccess(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // Only result 0 counts as saved, and the nickname is also replaced by the real
                    // name. A missing cached AccountInfo or AccountDetail is created fresh, so the
                    // saved values are cached either way.
                    if (response.body().result == 0) {
                        ToastUtil.show(AccountDetailActivity.this, "保存成功");
                        LoadingView.hide(rootView);
                        AccountInfo account = AccountManager.getInstance().getAccount();
                        if (account == null) {
                            account = new AccountInfo();
                        }
                        account.setRealName(savedRealName);
                        account.setNickname(savedRealName);
                        account.setSex(sex);
                        AccountManager.getInstance().setAccount(account);
                        // Each cache write is followed by its notify call, so listeners read the
                        // updated object.
                        AccountManager.getInstance().notifyAccountChanged(account);

                        AccountDetail detail = AccountManager.getInstance().getAccountDetail();
                        if (detail == null) {
                            detail = new AccountDetail();
                        }
                        detail.setQq(savedQq);
                        detail.setRealName(savedRealName);
                        detail.setSex(sex);
                        detail.setSchoolId(savedSchoolId);
                        detail.setSchoolName(savedSchoolName);
                        AccountManager.getInstance().setAccountDetail(detail);
                        AccountManager.getInstance().notifyAccountDetailChanged(detail);

                        // The screen closes only after both caches are updated and announced.
                        AccountDetailActivity.this.finish();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // A ServerException keeps its own message, or empty text if that message is
                    // null. Any other throwable shows the generic request-failure string resource.
                    String msg = t.getMessage() == null ? "" : t.getMessage();
                    if (!(t instanceof ApiErrors.ServerException)) {
                        msg = getResources().getString(R.string.reqeust_failure_tip);
                    }
                    ToastUtil.show(context, msg);
                    LoadingView.hide(rootView);
                }
            });

        } catch (Exception e) {
            // Reached when building or enqueuing the call throws. Errors of the request itself
            // arrive in onFailure instead.
            e.printStackTrace();
            LoadingView.hide(rootView);
            ToastUtil.show(this, "保存失败，请重试！");
        }
    }
}
