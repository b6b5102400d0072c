// Stand-in for the old WeChat SDK's IWXAPI (WeChat sign-in service); made by WXAPIFactory, see there.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	void unregisterApp();
}
