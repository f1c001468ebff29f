// Stand-in for the login/payment SDK's order (the SDK is not rebuilt here): keeps what it is set to.
package com.elang.game.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class ELPayInfo {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setServer_id(String v) { values.put("server_id", v); }
    public void setCp_orderid(String v) { values.put("cp_orderid", v); }
    public void setAmount(long v) { values.put("amount", v); }
    public void setRole_id(String v) { values.put("role_id", v); }
    public void setRole_name(String v) { values.put("role_name", v); }
    public void setServer_name(String v) { values.put("server_name", v); }
    public void setRole_balance(String v) { values.put("role_balance", v); }
    public void setRole_level(String v) { values.put("role_level", v); }
    public void setVip_level(String v) { values.put("vip_level", v); }
    public void setParty_name(String v) { values.put("party_name", v); }
    public void setCoin(int v) { values.put("coin", v); }
    public void setGoods_id(String v) { values.put("goods_id", v); }
    public void setGoods_name(String v) { values.put("goods_name", v); }
    public void setGoods_num(String v) { values.put("goods_num", v); }
    public void setGoods_desc(String v) { values.put("goods_desc", v); }
    public void setExtra(String v) { values.put("extra", v); }

    @Override
    public String toString() {
        return "ELPayInfo" + values;
    }
}
