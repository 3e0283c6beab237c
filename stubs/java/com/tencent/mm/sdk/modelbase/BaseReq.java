// Stand-in for the WeChat SDK (billing and sign-in, not to be had here): it pays nothing.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
