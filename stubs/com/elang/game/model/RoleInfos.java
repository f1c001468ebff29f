// Stand-in for the login/payment SDK's role report (the SDK is not rebuilt here): keeps what it is set to.
package com.elang.game.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class RoleInfos {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setType(int v) { values.put("type", v); }
    public void setRole_id(String v) { values.put("role_id", v); }
    public void setRole_level(String v) { values.put("role_level", v); }
    public void setServer_id(String v) { values.put("server_id", v); }
    public void setRole_name(String v) { values.put("role_name", v); }
    public void setServer_name(String v) { values.put("server_name", v); }
    public void setRole_time(String v) { values.put("role_time", v); }
    public void setRole_balance(String v) { values.put("role_balance", v); }
    public void setParty_name(String v) { values.put("party_name", v); }
    public void setFriendlist(String v) { values.put("friendlist", v); }
    public void setParty_id(String v) { values.put("party_id", v); }
    public void setParty_roleid(String v) { values.put("party_roleid", v); }
    public void setParty_rolename(String v) { values.put("party_rolename", v); }
    public void setRole_gender(String v) { values.put("role_gender", v); }
    public void setProfession(String v) { values.put("profession", v); }
    public void setChl_uid(String v) { values.put("chl_uid", v); }
    public void setRoleUpLevelTime(String v) { values.put("roleUpLevelTime", v); }

    @Override
    public String toString() {
        return "RoleInfos" + values;
    }
}
