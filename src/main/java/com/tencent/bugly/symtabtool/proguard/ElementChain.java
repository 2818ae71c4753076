package com.tencent.bugly.symtabtool.proguard;

import org.apache.http.cookie.CommonCookieAttributeHandler;
import org.apache.http.impl.cookie.RFC6265CookieSpec;

/**
 * Adds nothing to RFC6265CookieSpec; the handlers are passed on unchanged.
 */
class ElementChain extends RFC6265CookieSpec
{
    ElementChain(CommonCookieAttributeHandler ...handlers)
    {
        super(handlers);
    }
}
