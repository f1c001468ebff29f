/*
 * Checks that the game's pay and role JSON reach the SDK as its order and role objects, mapped
 * field by field. It also checks that a message missing one expected key reaches the SDK not at
 * all. The SDK's pay answers, which are always 1 from the ELManager class here and 0 when called
 * directly, show up as distinct LogUtil lines.
 */
package org.egret.yyhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elang.game.ELManager;
import com.elang.game.utils.LogUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PayAndRoleTest extends GameHarness {

    @Test
    public void payHandsTheOrderToSdkAndLogsItsAnswer() throws Exception {
        call("login", "");
        // org.json accepts unquoted keys and single-quoted strings; toString() later turns the
        // object into strict JSON.
        JSONObject order = new JSONObject("{mServerID:'s1', order:'o1', money:600, mGameRoleID:'r1',"
                + " mGameRoleName:'hero', mServerName:'S1', mGameRoleGold:'50', mGameRoleLevel:'9', mGameRoleVip:'2',"
                + " partyName:'guild', ctype:'3', id:'7', name:'gem'}");
        call("doPay", order.toString());
        // Index 4 follows onStart, onResume, init and login. money 600 becomes amount 600 and coin
        // 10, ctype 3 with id 7 becomes goods_id "3_7", name fills goods_name and goods_desc,
        // goods_num is 1, and extra is empty.
        assertEquals("pay ELPayInfo{server_id=s1, cp_orderid=o1, amount=600, role_id=r1, role_name=hero,"
                + " server_name=S1, role_balance=50, role_level=9, vip_level=2, party_name=guild, coin=10,"
                + " goods_id=3_7, goods_name=gem, goods_num=1, goods_desc=gem, extra=}", logs(ELManager.TAG).get(4));
        // The ELManager class here always answers pay with onPay(1), which is logged as this
        // failure line with a leading newline.
        assertTrue(logs(LogUtil.TAG).contains("\n支付失败或者退出支付页面"));

        // Code 0, delivered directly, gives the completion line instead.
        activity.mListener.onPay(0);
        assertTrue(logs(LogUtil.TAG).contains("\n支付流程完成"));

        order.remove("name");
        call("doPay", order.toString());
        // Without "name", no second pay reaches the SDK, and the log stays at five entries.
        assertEquals(5, logs(ELManager.TAG).size());
    }

    @Test
    public void roleReportsCarryTypeAndRole() throws Exception {
        JSONObject role = new JSONObject("{role_id:'r1', role_level:'9', server_id:'s1', username:'hero',"
                + " server_name:'S1', partyName:'guild'}");
        List<String> calls = List.of("exportCreate", "exportServerSelected", "exportLevel");
        // Types 1, 2 and 3 belong to create, server selected and level, in that order.
        for (int type = 1; type <= 3; type++) {
            call(calls.get(type - 1), role.toString());
            List<String> sdk = logs(ELManager.TAG);
            String report = sdk.get(sdk.size() - 1);
            // role_time and roleUpLevelTime vary, so they are matched as digits; every other field
            // is fixed apart from what the role JSON supplies.
            assertTrue(report, report.matches("sdkRoleInfo RoleInfos\\{type=" + type + ", role_id=r1, role_level=9,"
                    + " server_id=s1, role_name=hero, server_name=S1, role_time=\\d+, role_balance=0,"
                    + " party_name=guild, friendlist=没有, party_id=9527, party_roleid=绝情, party_rolename=无情,"
                    + " role_gender=男, profession=战士, chl_uid=, roleUpLevelTime=\\d+}"));
        }
        role.remove("partyName");
        call("exportLevel", role.toString());
        // Without partyName, no fourth report is made: onStart, onResume and three reports are the
        // five entries.
        assertEquals(5, logs(ELManager.TAG).size());
    }
}
