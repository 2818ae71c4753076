/*
 * Builder collects the connect options, server URI and client id. build constructs the helper,
 * which creates a paho async client, installs a listener that forwards every paho event through a
 * main-looper Handler, and connects at once. Because each event is posted to the Handler rather
 * than called directly, the MqttCallback only runs later on the main thread. subscribe, publish
 * and disconnect go straight to the client and only print their errors.
 */
package app.mqtt;

import android.content.Context;
import android.os.Handler;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * paho 异步客户端：build 后即开始连接，连接结果、消息和送达都在主线程交给 MqttCallback
 */
public class MqttClientHelper {

    /**
     * Setters return void, so they cannot be chained. Each build call makes a new client from the
     * same options.
     */
    public static class Builder {
        private final MqttConnectOptions options = new MqttConnectOptions();
        private String serverUri;
        private String clientId;

        public void setCleanSession(boolean cleanSession) {
            options.setCleanSession(cleanSession);
        }

        public void setAutoReconnect(boolean autoReconnect) {
            options.setAutomaticReconnect(autoReconnect);
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setServerUri(String serverUri) {
            this.serverUri = serverUri;
        }

        public void setUserName(String userName) {
            options.setUserName(userName);
        }

        public void setPassword(String password) {
            // The password must not be null, because toCharArray is called on it directly.
            options.setPassword(password.toCharArray());
        }

        public void setKeepAlive(int keepAlive) {
            // Paho reads the keep-alive interval in seconds.
            options.setKeepAliveInterval(keepAlive);
        }

        /**
         * Creating the helper also starts the connection, so every setting must be made before
         * this call.
         */
        public MqttClientHelper build(Context context) {
            return new MqttClientHelper(context, this);
        }
    }

    /**
     * The Handler is bound to the main looper, so callbacks run on the UI thread in the order the
     * events were posted.
     */
    private final Handler handler;
    private MqttAsyncClient client;
    private MqttCallback callback;

    private MqttClientHelper(Context context, Builder builder) {
        handler = new Handler(context.getMainLooper());
        try {
            // MemoryPersistence keeps in-flight QoS 1 and 2 state only in memory, so that state is
            // lost if the process dies.
            client = new MqttAsyncClient(builder.serverUri, builder.clientId, new MemoryPersistence());
            client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    handler.post(() -> callback.onConnectionLost(cause));
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // The payload is decoded as UTF-8 on paho's thread, so only the text crosses
                    // to the main thread. publish encodes with the same charset.
                    String text = new String(message.getPayload(), StandardCharsets.UTF_8);
                    handler.post(() -> callback.onMessage(topic, text, message.getQos()));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    handler.post(() -> callback.onResponse(token));
                }
            });
            client.connect(builder.options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    handler.post(() -> callback.onConnected(token));
                }

                @Override
                public void onFailure(IMqttToken token, Throwable cause) {
                    handler.post(() -> callback.onConnectFailed(token, cause));
                }
            });
        } catch (MqttException e) {
            // Failures while creating or starting the client reach the same onConnectFailed, with
            // a null token. The client may then be null, in which case isConnected returns false.
            handler.post(() -> callback.onConnectFailed(null, e));
        }
    }

    /**
     * The callback is not passed in by the builder, so it must be set before the main thread runs
     * the first posted event. Every posted runnable calls it without a null check.
     */
    public void setCallback(MqttCallback callback) {
        this.callback = callback;
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public void subscribe(String[] topics, int[] qos) {
        try {
            // Subscription errors are only printed; no callback is told about them.
            client.subscribe(topics, qos);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void publish(String topic, String message, int qos, boolean retained) {
        try {
            client.publish(topic, message.getBytes(StandardCharsets.UTF_8), qos, retained);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        try {
            // With the async client this only starts the disconnect; paho finishes it in the
            // background.
            client.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
