package kr.co.zalritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import activity.A_indx;
import activity.A_logn;
import activity.A_mnu;
import activity.A_setting;

import android.content.Intent;
import android.widget.TextView;

import custom.C_getSvr;

import dialog.D_d1;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void emptyFieldsStartNoLogin() throws Exception {
        login("", "hong", "pass1234");
        assertEquals("업체코드를 입력해주세요.", toast());
        login("C001", "hong", " ");
        assertEquals("아이디 또는 비밀번호를 입력해주세요.", toast());
        assertNull(D_d1.xD);
        assertNull(next());
    }

    @Test
    public void goodLoginOpensMenu() throws Exception {
        A_logn a = press("C001", "hong", "pass1234");
        D_d1 progress = D_d1.xD;
        assertTrue(progress.isShowing());
        assertEquals("MDDDMIEHIIQIIMQM", prefs("xL").xGetStr("xP"));
        assertEquals("C001", prefs("xL").xGetStr("xC"));

        page(a);
        assertFalse(progress.isShowing());
        assertTrue(a.isFinishing());
        assertEquals(A_mnu.class.getName(), next().getComponent().getClassName());
        assertTrue(prefs("xL").xGetBool("xS"));
        assertEquals(server.address(), prefs("xL").xGetStr("xSv"));
        assertEquals("샘플상사", prefs("xL").xGetStr("xCn"));
        assertEquals("홍길동", prefs("xL").xGetStr("xMn"));
    }

    @Test
    public void refusedLoginComesBackWithMessage() throws Exception {
        login("C001", "hong", "wrong");
        Intent back = next();
        assertEquals(A_logn.class.getName(), back.getComponent().getClassName());
        assertFalse(prefs("xL").xGetBool("xS"));
        start(A_logn.class, back);
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", toast());

        login("C999", "hong", "pass1234");
        assertEquals("등록되지 않은 업체코드입니다.", next().getStringExtra("S"));
    }

    @Test
    public void autoLoginPassesPageOn() throws Exception {
        login("C001", "hong", "pass1234");
        next();
        A_indx indx = start(A_indx.class, new Intent(app, A_indx.class)
                .putExtra("U", "/M/Mail.aspx").putExtra("T", "전자우편"));
        page(indx);
        Intent menu = next();
        assertEquals(A_mnu.class.getName(), menu.getComponent().getClassName());
        assertEquals("/M/Mail.aspx", menu.getStringExtra("U"));
        assertEquals("전자우편", menu.getStringExtra("T"));
        assertTrue(indx.isFinishing());
    }

    @Test
    public void logoutEndsSessionAndClosesScreens() throws Exception {
        login("C001", "hong", "pass1234");
        A_mnu menu = start(A_mnu.class);
        A_setting setting = start(A_setting.class);
        A_logn a = start(A_logn.class);
        assertEquals("로그아웃", ((TextView) a.findViewById(R.id.lg_b1)).getText().toString());

        a.findViewById(R.id.lg_b1).performClick();
        assertEquals("로그아웃이 완료 되었습니다.", toast());
        assertEquals("", prefs("xL").xGetStr("xSv"));
        assertTrue(menu.isFinishing());
        assertTrue(setting.isFinishing());
        assertEquals("로그인", ((TextView) a.findViewById(R.id.lg_b1)).getText().toString());
        assertEquals("\u0000", new C_getSvr(1, null, server.address() + "/xMx/xOk.aspx").xStart());
    }
}
