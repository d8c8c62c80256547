/*
 * Shows the signed-in user's profile tab: name, avatar and sex icon from the held Account, the
 * current cache size, the version name, and rows that open other screens, clear the cache or log
 * out after a confirmation. The account is read from UserSession in onCreate and replaced by the
 * login and account-change callbacks, each of which calls updateAccountViews. That method
 * null-checks every view, so it can run before or after onCreateView. Cache clearing reports
 * start, progress and completion to a progress dialog, and the cache-size text is recomputed on
 * every resume.
 */
package com.baidu.classroom.usercenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.classroom.R;
import com.baidu.classroom.activitys.user.FeedBackActivity;
import com.baidu.classroom.activitys.user.MyAchivementActivity;
import com.baidu.classroom.activitys.user.MyClassroomStatisticsActivity;
import com.baidu.classroom.activitys.user.MyReservedActivity;
import com.baidu.classroom.fragment.base.SuperFragment;
import com.baidu.classroom.usercenter.activity.AccountDetailActivity;
import com.baidu.classroom.usercenter.center.LoginManger;
import com.baidu.classroom.stat.PageTracker;
import com.evrira.doyao.skeleton.config.AppConfig;
import com.baidu.skeleton.account.UserSession;
import com.evrira.doyao.skeleton.account.AccountDetail;
import com.evrira.doyao.skeleton.account.Account;
import com.baidu.skeleton.util.CacheUtils;
import com.baidu.skeleton.util.ImageLoader;
import com.baidu.skeleton.widget.ConfirmDialog;
import com.baidu.skeleton.widget.ProgressLoadingDialog;
import com.baidu.skeleton.widget.TipDialog;

public class MyselfFragment extends SuperFragment {

    /**
     * Account drawn by updateAccountViews; while it is null, the views keep their layout defaults.
     */
    private Account account;

    private TextView nameText;
    private ImageView logoView;
    private ImageView sexView;
    private View rootView;

    @Override
    public void onLogin(Account userAccount) {
        account = userAccount;
        updateAccountViews();
    }

    @Override
    public void onAccountInfoChange(Account userAccount) {
        account = userAccount;
        updateAccountViews();
    }

    /**
     * Extra details leave the held account unchanged; the views are only redrawn from it.
     */
    @Override
    public void onAccountExtraInfoChange(AccountDetail extraInfo) {
        updateAccountViews();
    }

    /**
     * Logout leaves the held account and the views as they are.
     */
    @Override
    public void onLogout(Account userAccount) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses the progress dialog the cache-clear callbacks show, so it does not stay up
        // after the view is destroyed.
        ProgressLoadingDialog.getInstance(getContext()).dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The size arrives through a callback and is written only if a view has been created and
        // it contains a clear_cache text.
        CacheUtils.getCacheSize(new CacheUtils.CacheSizeCallback() {
            @Override
            public void onResult(String sizeText) {
                if (rootView != null) {
                    TextView cacheText = (TextView) rootView.findViewById(R.id.clear_cache);
                    if (cacheText != null) {
                        cacheText.setText(sizeText);
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session's current account is taken here, so the first updateAccountViews in
        // onCreateView has data without waiting for a login callback.
        account = UserSession.getInstance().getAccount();
        PageTracker.trackMyselfPage(getContext());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_myself, null);
        // Kept so the asynchronous cache callbacks can find the clear_cache text after
        // onCreateView has returned.
        rootView = view;

        ((TextView) view.findViewById(R.id.title_center_tv)).setText("我");

        nameText = (TextView) view.findViewById(R.id.mine_name_tv);
        logoView = (ImageView) view.findViewById(R.id.mine_logo_iv);
        sexView = (ImageView) view.findViewById(R.id.sex_ivs);

        //成就
        view.findViewById(R.id.achivement_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each navigation row starts its activity with a plain Intent carrying no extras.
                Context cxt = MyselfFragment.this.getContext();
                Intent intent = new Intent(cxt, MyAchivementActivity.class);
                MyselfFragment.this.startActivity(intent);
            }
        });

        //我的收藏
        view.findViewById(R.id.clection_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context cxt = MyselfFragment.this.getContext();
                Intent intent = new Intent(cxt, MyReservedActivity.class);
                MyselfFragment.this.startActivity(intent);
            }
        });

        //我的课堂统计
        view.findViewById(R.id.classroom_statitcs_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context cxt = MyselfFragment.this.getContext();
                Intent intent = new Intent(cxt, MyClassroomStatisticsActivity.class);
                MyselfFragment.this.startActivity(intent);
            }
        });

        //清除缓存
        view.findViewById(R.id.clear_cache_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callbacks drive one progress dialog. onStart shows it, onProgress forwards
                // each value to it, and onComplete dismisses it, shows a "已清除" tip and blanks the
                // size text until the next resume recomputes it.
                CacheUtils.clearCache(new CacheUtils.ClearCacheCallback() {
                    @Override
                    public void onComplete() {
                        ProgressLoadingDialog.getInstance(MyselfFragment.this.getContext()).dismiss();

                        TipDialog.getInstance(MyselfFragment.this.getContext())
                                .setMessage("已清除")
                                .show();

                        if (rootView != null) {
                            TextView cacheText = (TextView) rootView.findViewById(R.id.clear_cache);
                            if (cacheText != null) {
                                cacheText.setText("");
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        ProgressLoadingDialog.getInstance(MyselfFragment.this.getContext()).show();
                    }

                    @Override
                    public void onProgress(int min) {
                        ProgressLoadingDialog.getInstance(MyselfFragment.this.getContext()).setProgress(min);
                    }
                });
            }
        });

        //当前版本
        TextView versionText = (TextView) view.findViewById(R.id.version_code);
        versionText.setText(AppConfig.VERSION_NAME);
        view.findViewById(R.id.version_code_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        //修改密码
        view.findViewById(R.id.change_password_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        view.findViewById(R.id.change_password_ll).setVisibility(View.GONE);

        //问题反馈
        view.findViewById(R.id.feedback_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context cxt = MyselfFragment.this.getContext();
                Intent intent = new Intent(cxt, FeedBackActivity.class);
                MyselfFragment.this.startActivity(intent);
            }
        });


        //退出登录
        view.findViewById(R.id.login_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming calls LoginManger.logout before closing the dialog; cancelling only
                // closes it.
                ConfirmDialog.getInstance(MyselfFragment.this.getContext())
                        .setListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                LoginManger.logout();

                                ConfirmDialog.getInstance(MyselfFragment.this.getContext()).dismiss();
                            }

                            @Override
                            public void onCancel() {
                                ConfirmDialog.getInstance(MyselfFragment.this.getContext()).dismiss();
                            }
                        })
                        .setMessage("确认退出吗？")
                        .show();

            }
        });
        //个人信息
        view.findViewById(R.id.mine_info_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context cxt = MyselfFragment.this.getContext();
                Intent intent = new Intent(cxt, AccountDetailActivity.class);
                MyselfFragment.this.startActivity(intent);

            }
        });

        // Draws the account taken in onCreate into the new views; later changes arrive through the
        // callbacks.
        updateAccountViews();
        return view;
    }

    private void updateAccountViews() {
        // Without an account nothing is drawn. Each view is also null-checked, since this runs
        // from the callbacks as well as from onCreateView.
        if (account == null) {
            return;
        }

        if (nameText != null) {
            // The display name falls back to getReal_name only when getName is null; an empty but
            // non-null name is still shown.
            nameText.setText(account.getName() != null ? account.getName() : account.getReal_name());
        }

        if (logoView != null) {
            ImageLoader.displayImage(getContext(), account.getAvatar(), R.drawable.base_portrait_default, logoView);
        }

        if (sexView != null) {
            // Sex 0 hides the icon; 1 shows the boy icon, and any other nonzero value shows the
            // girl icon.
            if (account.getSex() != 0) {
                sexView.setVisibility(View.VISIBLE);
                if (account.getSex() == 1) {
                    sexView.setImageResource(R.drawable.icon_bind_boy);
                } else {
                    sexView.setImageResource(R.drawable.icon_bind_girl);
                }
            } else {
                sexView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
