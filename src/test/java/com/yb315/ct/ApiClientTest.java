package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yb315.ct.account.Account;
import com.yb315.ct.account.AccountManager;
import com.yb315.ct.bean.BaseResponseBean;
import com.yb315.ct.bean.UserBean;
import com.yb315.ct.listener.EmptyCallbacks;
import com.yb315.ct.listener.ListenerRegistry;
import com.yb315.ct.net.callback.ApiCallback;
import com.yb315.ct.network.ApiClient;
import com.yb315.ct.util.RxSchedulers;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The API client against the server replacement, and the account store behind the login state. */
public class ApiClientTest extends AppTestBase {

    /** Collects what an ApiCallback is told. */
    static class Recorder<T> extends ApiCallback<T> {
        final List<Object> events = new ArrayList<>();

        @Override
        public void onSuccess(T data) {
            events.add(data);
        }

        @Override
        public void onFail(int errorCode, String message) {
            events.add(errorCode + " " + message);
        }
    }

    private static <T> List<Object> call(io.reactivex.Flowable<T> request) {
        Recorder<T> recorder = new Recorder<>();
        request.compose(RxSchedulers.<T>ioToMainTransformer()).subscribeWith(recorder);
        idleUntil(() -> !recorder.events.isEmpty());
        return recorder.events;
    }

    @Test
    public void loginAnswersTheMemberAndAWrongPasswordReachesOnFail() {
        UserBean user = ApiClient.getInstance().getApiService()
                .login("admin01", "123456", "88888", "", "", "").blockingFirst();
        assertEquals("1001", user.info.member_id);
        assertEquals("好味总店", user.restaurant_name);

        List<Object> events = call(ApiClient.getInstance().getApiService().login("admin01", "000000", "88888", "", "", ""));
        assertEquals("303 密码错误", events.get(0));
    }

    @Test
    public void anExpiredTokenClearsTheDefaultAccountAndTellsTheListeners() {
        UserBean user = ApiClient.getInstance().getApiService()
                .login("admin01", "123456", "88888", "", "", "").blockingFirst();
        Account account = new Account(user.info.member_id);
        account.setToken(user.token);
        account.setAuthKey(user.authkey);
        AccountManager.getInstance().addAccount(account);
        AccountManager.getInstance().setDefaultAccount(account);
        List<Integer> indexes = new ArrayList<>();
        ListenerRegistry.getInstance().register(new EmptyCallbacks() {
            @Override
            public void onIndexChanged(int index) {
                indexes.add(index);
            }
        });
        assertEquals("已退出", ((BaseResponseBean) call(ApiClient.getInstance().getApiService().logout()).get(0)).msg);

        // The server no longer knows the token.
        List<Object> events = call(ApiClient.getInstance().getApiService().logout());
        assertEquals("316 账户过期,请重新登录", events.get(0));
        assertNull(AccountManager.getInstance().getDefaultAccount());
        assertEquals(2, (int) indexes.get(0));
    }

    @Test
    public void theAccountStoreKeepsALoggedInAccountAcrossAReload() {
        Account account = new Account("1001");
        account.setMemberName("admin01");
        account.setSaasSsis("123456");
        account.setRestaurantId(1);
        AccountManager.getInstance().addAccount(account);
        AccountManager.getInstance().setDefaultAccount(account);

        Account reloaded = new AccountManager().getDefaultAccount();
        assertEquals("admin01", reloaded.getMemberName());
        assertEquals("123456", reloaded.getSaasSsis());
        assertEquals(1, reloaded.getRestaurantId());
    }
}
