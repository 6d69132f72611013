package com.norsatia.yjzx;

/**
 * C#回调代理: 由游戏的C#端实现, 通过MainActivity.SetProxy传入, DoCallBack经它回调到C#.
 */
public interface CSharpProxy {
	void Proxy(String funcName, String json);
}
