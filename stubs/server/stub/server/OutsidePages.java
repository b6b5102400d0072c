// Part of the stand-in for the maker's cloud server (see CloudServer): the outside services the app GETs,
// standing in for the app's update file, the weather service (weather_mini) and WeChat's OAuth token endpoint.
package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class OutsidePages {

	static void reg() {
		// HomeActivi.checkNewApk reads dat.ver, dat.desc, dat.url
		CloudServer.page("updates.example/bin/json/client_version.json", r -> Map.of("dat", r.store.appVersion));
		// Plantinfoview reads desc "OK" and data.forecast[0].{high, low, type}
		CloudServer.page("wthrcdn.etouch.cn/weather_mini", r -> {
			Object data = r.store.weather.get(r.p("citykey"));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("data", data);
			m.put("status", data == null ? 1002 : 1000);
			m.put("desc", data == null ? "invalid-citykey" : "OK");
			return m;
		});
		// LogoMainActivity reads openid and access_token; qwAuth later signs with that token (RC4 key: 5..128 bytes)
		CloudServer.page("api.weixin.qq.com/sns/oauth2/access_token", r -> {
			Map<String, Object> m = new LinkedHashMap<>();
			if (r.p("code").isEmpty()) {
				m.put("errcode", 40029);
				m.put("errmsg", "invalid code");
				return m;
			}
			// WeChat checks the secret, accepts each code only once and gives one openid per user
			// and app; here any non-empty code works, and the openid comes from appid plus code.
			String token = UUID.randomUUID().toString().replace("-", ""), openid = "o" + Req.sha1(r.p("appid") + r.p("code")).substring(0, 27);
			r.store.wxTokens.put(token, openid);
			m.put("access_token", token);
			m.put("expires_in", 7200);
			m.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
			m.put("openid", openid);
			m.put("scope", "snsapi_userinfo");
			return m;
		});
	}
}
