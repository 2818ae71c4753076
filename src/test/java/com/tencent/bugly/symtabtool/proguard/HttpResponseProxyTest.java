/*
 * Checks that closing an HttpResponseProxy hands its connection back through the ConnectionHolder
 * to the manager that leased it. The test leases the one connection a
 * BasicHttpClientConnectionManager holds, puts it and the manager in a holder, and closes a proxy
 * around a response whose every method returns null. It then expects the holder to report itself
 * released and the manager to lease the connection a second time.
 */
package com.tencent.bugly.symtabtool.proguard;

import static org.junit.Assert.assertTrue;

import org.apache.commons.logging.impl.NoOpLog;
import org.apache.http.HttpClientConnection;
import org.apache.http.HttpHost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

public class HttpResponseProxyTest {

    @Test
    public void closeHandsTheConnectionBack() throws Exception {
        BasicHttpClientConnectionManager manager = new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE).build());
        HttpRoute route = new HttpRoute(new HttpHost("127.0.0.1", 8088));
        // Leasing does not connect, so nothing has to listen on port 8088.
        HttpClientConnection connection = manager.requestConnection(route, null).get(1, TimeUnit.SECONDS);
        ConnectionHolder holder = new ConnectionHolder(new NoOpLog(), manager, connection);
        ResponseMessage response = (ResponseMessage) Proxy.newProxyInstance(ResponseMessage.class.getClassLoader(),
                new Class<?>[]{ResponseMessage.class}, (proxy, method, args) -> null);

        new HttpResponseProxy(response, holder).close();

        assertTrue(holder.isReleased());
        // The manager leases its one connection again only once it has been handed back.
        manager.requestConnection(route, null).get(1, TimeUnit.SECONDS);
    }
}
