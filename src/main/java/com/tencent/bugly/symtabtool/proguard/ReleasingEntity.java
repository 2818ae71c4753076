/*
 * Wraps an HTTP entity so that closing the stream returned by getContent also releases the held
 * connection. Every other entity call goes to the wrapped entity through HttpEntityWrapper.
 */
package com.tencent.bugly.symtabtool.proguard;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A streaming entity tied to its connection: closing its content releases the connection.
 */
final class ReleasingEntity extends HttpEntityWrapper
{
    private final ConnectionHolder connectionHolder;

    ReleasingEntity(HttpEntity entity, ConnectionHolder connectionHolder)
    {
        super(entity);
        this.connectionHolder = connectionHolder;
    }

    @Override
    public InputStream getContent() throws IOException
    {
        // Each call creates a new wrapper around the wrapped entity's content stream, and each
        // wrapper's close calls release.
        return new FilterInputStream(super.getContent())
        {
            @Override
            public void close() throws IOException
            {
                // The finally block releases the connection even when closing the underlying
                // stream throws.
                try
                {
                    super.close();
                }
                finally
                {
                    connectionHolder.release();
                }
            }
        };
    }
}
