/*
 * Declares the response operations: reading the status line, entity and locale, adding, setting,
 * removing and looking up headers by name, and getting or replacing the entity and parameters.
 * CloseableResponse extends it with close. The deprecated getLegacyEntity returns a LegacyEntity,
 * which declares no methods.
 */
package com.tencent.bugly.symtabtool.proguard;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.params.HttpParams;

import java.util.Locale;

/**
 * An HTTP response as HttpResponseProxy passes it on: status, headers, entity and parameters.
 */
interface ResponseMessage
{
    StatusLine getStatusLine();

    HttpEntity getEntity();

    Locale getLocale();

    void addHeader(Header header);

    void addHeaderPair(String name, String value);

    void setHeaderPair(String name, String value);

    void setHeaders(Header[] headers);

    void removeHeaders(String name);

    boolean containsHeader(String name);

    Header[] getHeaders(String name);

    Header getFirstHeader(String name);

    Header[] getAllHeaders();

    void setEntity(HttpEntity entity);

    HttpParams getParams();

    HttpParams getParamsByName(String name);

    @Deprecated
    LegacyEntity getLegacyEntity();
}
