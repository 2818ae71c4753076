/*
 * Presents a ResponseMessage as a CloseableResponse and ties the response's lifetime to a
 * ConnectionHolder. Every message call passes straight through to the wrapped response. At
 * construction a streaming entity is replaced on the wrapped response itself with a
 * ReleasingEntity built around the holder. Close discards the connection. The holder may be null,
 * in which case the entity is left alone and close does nothing.
 */
package com.tencent.bugly.symtabtool.proguard;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.params.HttpParams;

import java.util.Locale;

final class HttpResponseProxy implements CloseableResponse
{
    private final ResponseMessage original;
    private final ConnectionHolder connectionHolder;

    public HttpResponseProxy(final ResponseMessage original, final ConnectionHolder connectionHolder)
    {
        super();
        this.original = original;
        this.connectionHolder = connectionHolder;
        final HttpEntity entity = original.getEntity();
        if (entity != null)
        {
            // Only streaming entities are wrapped, and only when a holder exists; a null or
            // non-streaming entity stays as it was.
            if (entity.isStreaming() && connectionHolder != null)
            {
                // Mutates the wrapped response, so callers holding the original see the wrapped
                // entity too.
                original.setEntity(new ReleasingEntity(entity, connectionHolder));
            }
        }
    }

    @Override
    public StatusLine getStatusLine()
    {
        return this.original.getStatusLine();
    }

    @Override
    public HttpEntity getEntity()
    {
        return this.original.getEntity();
    }

    @Override
    public Locale getLocale()
    {
        return this.original.getLocale();
    }

    @Override
    public void addHeader(Header header)
    {
        this.original.addHeader(header);
    }

    @Override
    public void addHeaderPair(String name, String value)
    {
        this.original.addHeaderPair(name, value);
    }

    @Override
    public void setHeaderPair(String name, String value)
    {
        this.original.setHeaderPair(name, value);
    }

    @Override
    public void setHeaders(Header[] headers)
    {
        this.original.setHeaders(headers);
    }

    @Override
    public void removeHeaders(String name)
    {
        this.original.removeHeaders(name);
    }

    @Override
    public boolean containsHeader(String name)
    {
        return this.original.containsHeader(name);
    }

    @Override
    public Header[] getHeaders(String name)
    {
        return this.original.getHeaders(name);
    }

    @Override
    public Header getFirstHeader(String name)
    {
        return this.original.getFirstHeader(name);
    }

    @Override
    public Header[] getAllHeaders()
    {
        return this.original.getAllHeaders();
    }

    /**
     * An entity set after construction replaces the wrapped one and is not wrapped again.
     */
    @Override
    public void setEntity(HttpEntity entity)
    {
        this.original.setEntity(entity);
    }

    @Override
    public HttpParams getParams()
    {
        return this.original.getParams();
    }

    @Override
    public void close()
    {
        // Discard is a no-op if the holder was already released, so closing after the body freed
        // the connection does no harm.
        if (this.connectionHolder != null)
        {
            this.connectionHolder.discard();
        }
    }

    @Override
    public HttpParams getParamsByName(String name){
        return original.getParamsByName(name);
    }

    @Deprecated
    @Override
    public LegacyEntity getLegacyEntity(){
        return original.getLegacyEntity();
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("HttpResponseProxy{");
        sb.append(this.original);
        sb.append('}');
        return sb.toString();
    }

}
