/*
 * Profile editing screen. refreshAccount copies the nickname, real name, sex, avatar, school name
 * and qq value from UserCenter into the views, and both account-change hooks call it again. The
 * sex is picked in ConfirmDialogSex and kept as an Integer tag on sex_iv (0 none, 1 male, 2
 * female), and that tag is what gets saved. A school comes back from the select-province flow
 * through onNewIntent. The save button sends every field through saveAccountInfo; on a zero result
 * code it writes the same values into UserCenter's Account and AccountDetail and closes the
 * screen.
 */
package com.baidu.classroom.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.classroom.moudles.selectschool.SelectProviceActivity;
import com.baidu.classroom.moudles.selectschool.model.School;
import com.baidu.classroom.moudles.selectschool.model.SchoolSelection;
import com.baidu.classroom.usercenter.R;
import com.evrira.doyao.common.widget.Toasts;
import com.evrira.doyao.skeleton.Skeleton;
import com.evrira.doyao.skeleton.account.Account;
import com.evrira.doyao.skeleton.account.AccountDetail;
import com.evrira.doyao.skeleton.app.BaseActivity;
import com.evrira.doyao.skeleton.http.ApiConstants;
import com.evrira.doyao.skeleton.http.ApiException;
import com.evrira.doyao.skeleton.http.ApiResponse;
import com.evrira.doyao.skeleton.usercenter.UserCenter;
import com.evrira.doyao.skeleton.widget.ConfirmDialogSex;
import com.evrira.doyao.skeleton.widget.StatusViews;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 个人详情
 */
public class AccountDetailActivity extends BaseActivity {
    public static final String TAG = "AccountDetailActivity";
    private Context mContext;
    private TextView nick_name_tv;
    private EditText qq_num_tv;
    private EditText real_name;
    private TextView sex_name;
    private TextView shool_Name; //学校的名称
    private LinearLayout root_view;
    private ImageView logo_photo_iv;
    private LinearLayout select_school_layout;
    private TextView title_right_tv;
    private TextView title_center_tv;
    private View title_right_rl;
    private View title_left_lv;
    private ImageView sex_iv;
    /**
     * Null until onNewIntent delivers a selection; once set, its school takes precedence over the
     * cached school when saving.
     */
    private SchoolSelection schoolSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.uc_activity_accountdetail);
        initView();
        // initView must come first, because refreshAccount writes into the views it looks up and
        // may leave the sex tag untouched, so the tag has to start at 0.
        refreshAccount();
    }

    @Override
    public void onAccountInfoChange(Account account) {
        refreshAccount();
    }

    @Override
    public void onAccountExtraInfoChange(AccountDetail account) {
        refreshAccount();
    }

    /**
     * The school chosen at the end of the select-school screens comes back here as a new intent
     * under the "select_school_modle" key; its name shows at once and its id is sent on save.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A new intent without this extra resets the field to null, so a later save falls back
            // to the cached school.
            schoolSelection = (SchoolSelection) intent.getSerializableExtra("select_school_modle");
        }
        if (schoolSelection != null && schoolSelection.getSchool() != null && shool_Name != null) {
            shool_Name.setText(schoolSelection.getSchool().getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Looks up every view once, sets the fixed title texts and attaches the click listeners; it
     * must run before anything reads sex_iv's tag.
     */
    private void initView(){
        root_view                   =   (LinearLayout)              findViewById(R.id.root_view);
        logo_photo_iv               =   (ImageView)                 findViewById(R.id.mine_logo_iv);
        nick_name_tv                =   (TextView)                  findViewById(R.id.nike_name_tv);
        sex_iv                      =   (ImageView)                 findViewById(R.id.sex_iv);
        real_name                   =   (EditText)                  findViewById(R.id.real_name);
        sex_name                    =   (TextView)                  findViewById(R.id.sex_name);
        qq_num_tv                   =   (EditText)                  findViewById(R.id.qq_num_tv);
        shool_Name                  =   (TextView)                  findViewById(R.id.myshoolname);
        select_school_layout        =   (LinearLayout)              findViewById(R.id.select_school_layout);
        title_center_tv             =   (TextView)                  findViewById(R.id.title_center_tv);
        title_right_tv              =   (TextView)                  findViewById(R.id.title_right_tv);
        title_right_rl              =                               findViewById(R.id.title_right_rl);
        title_right_tv.setText("保存");
        title_center_tv.setText("我的资料");
        title_left_lv               =   findViewById(R.id.title_left_iv);
        // The sex label and the sex icon open the same picker.
        sex_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shownSexPopView();
            }
        });

        sex_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shownSexPopView();
            }
        });

        sex_iv.setTag(0);//初始化为0，没有性别，只有1，2，两性别
        //保存按钮
        title_right_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserInfo();
            }
        });


        select_school_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The select-school flow starts with an empty SchoolSelection under the same key
                // that onNewIntent later reads back.
                Intent intent = new Intent(mContext, SelectProviceActivity.class);
                intent.putExtra("select_school_modle", new SchoolSelection());
                startActivity(intent);
            }
        });

        title_left_lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isFinishing check keeps a second tap from calling finish again while the
                // screen is already closing.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    private void shownSexPopView(){
        // The tag holds an Integer here, since initView sets 0 before any listener exists; its
        // current value preselects the dialog.
        int sex = (int)sex_iv.getTag();
        ConfirmDialogSex.setSex(sex);
        ConfirmDialogSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //男 : 1 女 : 2
                if (ConfirmDialogSex.getSex() == 1) {
                    sex_iv.setVisibility(View.VISIBLE);
                    sex_iv.setImageResource(R.drawable.icon_bind_boy);
                    sex_name.setText("男");
                    sex_iv.setTag(1);
                }else{
                    sex_iv.setVisibility(View.VISIBLE);
                    sex_iv.setImageResource(R.drawable.icon_bind_girl);
                    sex_iv.setTag(2);
                    sex_name.setText("女");
                }
                ConfirmDialogSex.dismiss();
            }
        });
        // ConfirmDialogSex is driven through static methods, so the sex and the listener set above
        // must be in place before show.
        ConfirmDialogSex.show(AccountDetailActivity.this);
    }

    /**
     * Reads both cached objects once; each block runs only when its object exists, so missing data
     * leaves those views as they were.
     */
    private void refreshAccount() {
        Account account = UserCenter.shared().getAccount();
        AccountDetail accountDetail = UserCenter.shared().getAccountDetail();
        if (account != null) {
            nick_name_tv.setText(account.getName());
            real_name.setText(account.getReal_name() != null ? account.getReal_name() : "");
            // Example: a stored sex of 2 gives the girl icon, the label 女 and tag 2, so saving
            // without touching the picker sends 2 back.
            if (account.getSex() == 2) {
                sex_iv.setVisibility(View.VISIBLE);
                sex_iv.setImageResource(R.drawable.icon_bind_girl);
                sex_iv.setTag(2);
                sex_name.setText("女");
            } else if(account.getSex() == 1) {
                sex_iv.setVisibility(View.VISIBLE);
                sex_iv.setImageResource(R.drawable.icon_bind_boy);
                sex_name.setText("男");
                sex_iv.setTag(1);
            }else {
                sex_iv.setVisibility(View.GONE);
                sex_name.setText("");
            }
            // Picasso loads the avatar asynchronously, resized to 200×200 and centre-cropped, and
            // shows the default portrait until it arrives.
            Picasso.with(this).load(account.getAvatar()).resize(200, 200).placeholder(R.drawable.sapi_default_portrait).centerCrop().into(logo_photo_iv);
        }

        if(accountDetail != null){
            shool_Name.setText(accountDetail.getSchool_name() != null ? accountDetail.getSchool_name(): "");
            qq_num_tv.setText(accountDetail.getQq() != null ? accountDetail.getQq(): "");
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /*
    * 跟新用户信息
    * */
    private void updateUserInfo() {
        // The loader covers root_view until an outcome is known; both callbacks and the catch
        // branch hide it again.
        StatusViews.showLoadingSmallView(mContext, root_view);

        Map<String, Object> requestparam = new HashMap<>();
        String realName = "";
        //用户id
        String userID = UserCenter.shared().getUserId();;
        requestparam.put("user_id",userID);

        //real_name
        if(real_name.getText() != null){
            realName = real_name.getText().toString();
        }
        requestparam.put("real_name",realName);
        // The tag goes in as an Integer (0, 1 or 2) and is also passed separately as an int to
        // saveAccountInfo.
        requestparam.put("sex",sex_iv.getTag());

        String qq = "";
        if(qq_num_tv.getText() != null){
            qq = qq_num_tv.getText().toString();
        }
        requestparam.put("qq",qq);

        // The school chosen on this visit is sent; otherwise the cached detail's school, or 0
        // when nothing is cached.
        long school_id = 0;
        String school_name = null;
        AccountDetail accountDetail = UserCenter.shared().getAccountDetail();
        if (schoolSelection != null && schoolSelection.getSchool() != null) {
            school_id = schoolSelection.getSchool().getId();
            school_name = schoolSelection.getSchool().getName();
        } else if(accountDetail!= null){
            school_id = accountDetail.getSchool_id();
            school_name = accountDetail.getSchool_name();
        }
        final long savedSchoolId = school_id;
        final String savedSchoolName = school_name;
        // values captured for the response callback
        final String savedQq = qq;
        final int sex = (int)sex_iv.getTag();
        final String savedRealName = realName;
        // school_id joins the map only after the choice above, so the signed parameters and the
        // direct argument carry the same school.
        requestparam.put("school_id",school_id);

        try {
            // The same values travel as direct arguments and inside the signed map; an
            // ApiException while building the call skips the enqueue.
            Call<ApiResponse> call = Skeleton.component().interactorApiService().saveAccountInfo(userID,realName,(int)sex_iv.getTag(),qq,school_id,
                    ApiConstants.ApiClientHelper.singParams(requestparam));
            call.enqueue(new retrofit2.Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                    // Only a body with result 0 counts as saved; a null body or any other code
                    // shows the retry toast and keeps the screen open.
                    if (response.body() != null && response.body().result == 0) {
                        Toasts.show(AccountDetailActivity.this, "保存成功");
                        StatusViews.hideAllStatusView(root_view);
                        Account account = UserCenter.shared().getAccount();
                        // When nothing is cached yet, a new Account is created so the saved values
                        // are still stored.
                        if(account == null){
                            account = new Account();
                        }
                        account.setReal_name(savedRealName);
                        // Both the display name and the real name take the real name that was just
                        // saved.
                        account.setName(savedRealName);
                        account.setSex(sex);
                        UserCenter.shared().setAccount(account);
                        UserCenter.shared().infoChange(account);


                        AccountDetail accountDetail = UserCenter.shared().getAccountDetail();
                        if(accountDetail == null){
                            accountDetail = new AccountDetail();
                        }
                        // The detail receives the captured values rather than the current view
                        // contents, so text typed after tapping save is not stored.
                        accountDetail.setQq(savedQq);
                        accountDetail.setReal_name(savedRealName);
                        accountDetail.setSex(sex);
                        accountDetail.setSchool_id(savedSchoolId);
                        accountDetail.setSchool_name(savedSchoolName);
                        UserCenter.shared().setAccountDetail(accountDetail);
                        UserCenter.shared().infoExtraChange(accountDetail);

                        finish();
                    } else {
                        StatusViews.hideAllStatusView(root_view);
                        Toasts.show(AccountDetailActivity.this, "保存失败，请重试！");
                    }
                }
                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    // A transport failure shows the throwable's message, or an empty toast when it
                    // has none.
                    StatusViews.hideAllStatusView(root_view);
                    String tip = t.getMessage() == null ? "":t.getMessage();
                    Toasts.show(mContext, tip);
                    StatusViews.hideAllStatusView(root_view);
                }
            });
        }catch (ApiException e) {
                e.printStackTrace();
                StatusViews.hideAllStatusView(root_view);
                Toasts.show(this, "保存失败，请重试！");
        }
    }
}
