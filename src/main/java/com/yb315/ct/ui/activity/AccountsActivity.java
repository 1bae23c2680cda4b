/*
 * Lists the accounts AccountManager holds and acts on them. Tapping a row makes that account the
 * default, starts MainActivity and closes every other screen. The row's 删除 button removes the
 * account, marks the result OK and redraws the list. showAccounts is the single refresh path, used
 * at start and after each removal, and it also switches between the list and the empty state.
 */
package com.yb315.ct.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.yb315.ct.R;
import com.yb315.ct.account.Account;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.activity.ActivityStack;
import com.yb315.ct.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换账号: the accounts saved by earlier logins. Tapping one makes it the default and opens the
 * home screen with its stored session; 删除 removes it from this device.
 */
public class AccountsActivity extends BaseActivity {

    /**
     * Created in initView with no data and refilled by showAccounts.
     */
    private AccountAdapter adapter;

    /**
     * The caller gets RESULT_OK once an account has been removed, so it can recount them.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AccountsActivity.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accounts;
    }

    @Override
    protected void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            immersionBar.statusBarAlpha(0.3f);
        }
        immersionBar.init();
    }

    @Override
    protected void initView() {
        showTitle("切换账号", false);
        setLeftIconListener(R.mipmap.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView rv_accounts = findViewById(R.id.rv_accounts);
        rv_accounts.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AccountAdapter(null);
        rv_accounts.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener receives the clicked adapter, so position indexes the same list
                // that showAccounts supplied.
                Account account = (Account) adapter.getData().get(position);
                // Set first, so the next requests carry this account's authkey and token through
                // ApiClient's header interceptor.
                AccountManager.getInstance().setDefaultAccount(account);
                // The login screen under this one closes too, as after a normal login.
                MainActivity.start(AccountsActivity.this);
                // MainActivity is started before the sweep so the task still has a screen. Only
                // activities whose class is exactly MainActivity survive, so this screen is
                // finished as well.
                ActivityStack.getInstance().finishAllExcept(MainActivity.class);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The id check limits deletion to taps on the delete view.
                if (view.getId() == R.id.tv_delete) {
                    Account account = (Account) adapter.getData().get(position);
                    AccountManager.getInstance().removeAccount(account);
                    // Set on every removal, and it stays OK even if the user leaves afterwards
                    // without further changes.
                    setResult(RESULT_OK);
                    showAccounts();
                }
            }
        });

        showAccounts();
    }

    private void showAccounts() {
        // A copy, so adapter changes never touch the manager's own list.
        List<Account> accounts = new ArrayList<>(AccountManager.getInstance().getAccounts());
        adapter.replaceData(accounts);
        // State 1 when no account is left and 0 otherwise, the same codes RechargeRecordActivity
        // uses for empty and filled lists.
        setLoadingState(accounts.size() > 0 ? 0 : 1);
    }

    public class AccountAdapter extends BaseQuickAdapter<Account, BaseViewHolder> {

        public AccountAdapter(List<Account> datas) {
            super(R.layout.item_account, datas);
        }

        @Override
        protected void convert(BaseViewHolder helper, Account item) {
            helper.setText(R.id.tv_name, item.getMemberName());
            helper.setText(R.id.tv_shop, item.getSaasName());
            // Registers tv_delete so its taps reach the child-click listener instead of the row
            // click.
            helper.addOnClickListener(R.id.tv_delete);
        }
    }
}
