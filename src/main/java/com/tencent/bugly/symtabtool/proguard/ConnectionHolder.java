/*
 * Wraps one pooled HTTP client connection and hands it back to its connection manager at most
 * once, either kept for reuse or closed. The reusable flag, state and valid duration set during a
 * request decide what release does. Discard, cancel and close always force the connection shut.
 * The released flag is checked and set under a lock on the connection object, so the first of
 * release or discard wins and later calls return at once.
 */
package com.tencent.bugly.symtabtool.proguard;

import org.apache.commons.logging.Log;
import org.apache.http.HttpClientConnection;
import org.apache.http.concurrent.Cancellable;
import org.apache.http.conn.HttpClientConnectionManager;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

final class ConnectionHolder implements Cancellable, Closeable
{
    private final Log logger;
    private final HttpClientConnectionManager manager;
    private final HttpClientConnection connection;
    /**
     * Read only by release to choose between returning the connection alive and closing it;
     * volatile so a flag set on one thread is seen by another.
     */
    private volatile boolean reusable;
    /**
     * Passed to the manager only when a reusable connection is released; the non-reusable paths
     * pass null instead.
     */
    private volatile Object state;
    /**
     * Together with timeUnit, how long the manager may keep a reusable connection; ignored when
     * the connection is closed or discarded.
     */
    private volatile long validDuration;
    private volatile TimeUnit timeUnit;
    /**
     * Set once under the connection lock and never cleared.
     */
    private volatile boolean released;

    public ConnectionHolder(Log logger, HttpClientConnectionManager manager, HttpClientConnection connection)
    {
        super();

        this.logger = logger;
        this.manager = manager;
        this.connection = connection;
    }

    /**
     * Locks on the connection so that period and unit change together with respect to release,
     * which reads them under the same lock.
     */
    public void setValidDuration(long period, TimeUnit tu)
    {
        synchronized (this.connection)
        {
            this.validDuration = period;
            this.timeUnit = tu;
        }
    }

    public void setState(final Object state)
    {
        this.state = state;
    }

    @Override
    public boolean cancel()
    {
        // Read before discarding, so the result is true only if the connection was not yet
        // released when cancel began.
        final boolean alreadyReleased = this.released;
        this.logger.debug("Cancelling request execution");
        this.discard();
        return !alreadyReleased;
    }

    public boolean isReusable()
    {
        return this.reusable;
    }

    public void markReusable()
    {
        this.reusable = true;
    }

    public void markNotReusable()
    {
        this.reusable = false;
    }

    public void release()
    {
        synchronized (this.connection)
        {
            // A second release or discard is a no-op, so the manager receives this connection only
            // once.
            if (this.released)
            {
                return;
            }
            this.released = true;
            if (this.reusable)
            {
                // Reusable path: the connection stays open and the manager gets the state and
                // keep-alive time.
                this.manager.releaseConnection(this.connection, this.state, this.validDuration, this.timeUnit);
            }
            else
            {
                try
                {
                    // Non-reusable path closes normally, while discard force-closes with shutdown.
                    this.connection.close();
                    this.logger.debug("Connection discarded");
                }
                catch (IOException ex)
                {
                    // A failed close is swallowed and logged only at debug level.
                    if (this.logger.isDebugEnabled())
                    {
                        this.logger.debug(ex.getMessage(), ex);
                    }
                }
                finally
                {
                    // In finally so the manager gets the connection back even when close throws,
                    // with no state and zero keep-alive.
                    this.manager.releaseConnection(this.connection, null, 0, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    public void discard()
    {
        synchronized (this.connection)
        {
            if (this.released)
            {
                return;
            }
            this.released = true;
            try
            {
                // Force-closes instead of closing normally, as cancellation may come from another
                // thread mid-request.
                this.connection.shutdown();
                this.logger.debug("Connection discarded");
            }
            catch (IOException ex)
            {
                if (this.logger.isDebugEnabled())
                {
                    this.logger.debug(ex.getMessage(), ex);
                }
            }
            finally
            {
                this.manager.releaseConnection(this.connection, null, 0, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void close()
    {
        // Closing always discards, even when markReusable was called, so try-with-resources never
        // returns the connection for reuse.
        this.discard();
    }

    public boolean isReleased()
    {
        return this.released;
    }
}
