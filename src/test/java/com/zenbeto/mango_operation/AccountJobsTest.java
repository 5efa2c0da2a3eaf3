package com.zenbeto.mango_operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenbeto.mango.auth.activities.LoginActivity;
import com.zenbeto.mango.auth.activities.VerifyActivity;
import com.zenbeto.mango.auth.model.TokenModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account jobs: sign in, real-name verification. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static Activity loginScreen() throws Exception {
        Activity login = AppHarness.follow(AppHarness.startOnLocalServer());
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    @Test
    public void signInWithAnSmsCodeOpensTheHomeScreen() throws Exception {
        Activity login = AppHarness.signIn(loginScreen(), "13800000001");
        assertEquals("IndexActivity", AppHarness.nextRoute(login));
        assertEquals("登录成功", AppHarness.toast());
        assertEquals("5f0000000000000000000001", TokenModel.INSTANCE.getAccountId());
        assertTrue(TokenModel.INSTANCE.hasVerified());
    }

    @Test
    public void theLoginScreenChecksPhoneAndCodeBeforeAsking() throws Exception {
        Activity login = loginScreen();
        login.findViewById(R.id.login_tv_code).performClick();
        assertEquals("请输入手机号", AppHarness.toast());
        ((TextView) login.findViewById(R.id.login_edt_tel)).setText("1380000");
        login.findViewById(R.id.login_tv_code).performClick();
        assertEquals("请填写正确的手机号", AppHarness.toast());
        ((TextView) login.findViewById(R.id.login_edt_tel)).setText("13800000001");
        login.findViewById(R.id.login_tv_login).performClick();
        assertEquals("请输入验证码", AppHarness.toast());
        assertTrue(AppHarness.server().requests.stream().noneMatch(r -> r.contains("account/verify")));
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersReason() throws Exception {
        Activity login = loginScreen();
        ((TextView) login.findViewById(R.id.login_edt_tel)).setText("13800000001");
        login.findViewById(R.id.login_tv_code).performClick();
        AppHarness.waitUntil("code sent", () -> AppHarness.server().requests.contains("POST client/v1/account/verify"));
        ((TextView) login.findViewById(R.id.login_edt_code)).setText("xxxx");
        AppHarness.waitUntil("refusal", () -> ("登录失败，验证码错误或已失效").equals(AppHarness.toast()));
        assertEquals("", ((TextView) login.findViewById(R.id.login_edt_code)).getText().toString());
    }

    @Test
    public void anUnverifiedOperatorVerifiesWithNameAndIdNumber() throws Exception {
        Activity login = AppHarness.signIn(loginScreen(), "13800000002");
        Activity verify = AppHarness.follow(login);
        assertEquals(VerifyActivity.class, verify.getClass());
        verify.findViewById(R.id.verify_tv_verify).performClick();
        assertEquals("请输入真实姓名", AppHarness.toast());
        ((TextView) verify.findViewById(R.id.verify_edt_name)).setText("王巡检");
        ((TextView) verify.findViewById(R.id.verify_edt_id)).setText("33010619900101123X");
        verify.findViewById(R.id.verify_tv_verify).performClick();
        assertEquals("IndexActivity", AppHarness.nextRoute(verify));
        assertEquals("认证通过", AppHarness.toast());
        JsonObject op = AppHarness.server().find("operators", "tel", "13800000002");
        assertTrue(op.get("hasVerified").getAsBoolean());
        assertTrue(TokenModel.INSTANCE.hasVerified());
    }
}
