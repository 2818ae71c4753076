/*
 * Process-wide MQTT connection manager. connect() builds a fresh client and wires its events to a
 * single ManagerListener. On a successful connect it subscribes to a fixed list of topics. Status
 * reaches the listener as integer codes, and publishing is ignored while the client is
 * disconnected.
 */
package app.mqtt;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.UUID;

public class MqttManager {

    public interface ManagerListener{
        /**
         * The codes are 0 for connected, 1 for connect failed and 2 for connection lost.
         */
        void onStatus(int status);
        void onMessage(String topic, String message, int qos);
    }

    private MqttClientHelper client;
    private Context appContext;
    private static MqttManager instance;
    private static final Object lock = new Object();
    private String password = "android";
    private String userName = "android";
    private ManagerListener listener;

    private MqttManager(Context context){
        appContext = context;
    }

    /**
     * The Context from the first call is the one kept; contexts passed on later calls are ignored.
     */
    public static MqttManager getInstance(Context context){
        synchronized (lock) {
            if (instance == null) {
                instance = new MqttManager(context);
            }
        }
        return instance;
    }

    /**
     * Must run after client has been assigned, since it calls setCallback on it; connect() keeps
     * that order.
     */
    private void setupCallbacks() {
        MqttCallback callback = new MqttCallback() {
            @Override
            public void onResponse(IMqttDeliveryToken response) {
                try {
                    util.Logger.w("MqttManager", response.getMessage());
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnected(IMqttToken response) {
                if (listener!=null){
                    listener.onStatus(0);
                }
                // Subscribing from this callback means every successful connect subscribes again.
                subscribeTopics();
            }

            @Override
            public void onConnectFailed(IMqttToken response, Throwable cause) {
                if (listener!=null){
                    listener.onStatus(1);
                }
            }

            @Override
            public void onMessage(String topic, String message, int qos) {
                // With no listener set, incoming messages are neither logged nor delivered.
                if (listener!=null){
                    util.Logger.i("MqttManager", message);
                    listener.onMessage(topic,message,qos);
                }
            }

            @Override
            public void onConnectionLost(Throwable cause) {
                if (listener!=null){
                    listener.onStatus(2);
                    if (cause!=null){
                        util.Logger.w("MqttManager", cause.getMessage());
                    }
                }
            }
        };
        client.setCallback(callback);
    }

    //等待订阅的主题
    private void subscribeTopics() {
        // Topics and QoS levels are paired by index, so both arrays must stay the same length and
        // order; for example, "gps" is subscribed at QoS 2.
        String[] topics = new String[]{
                "cur",
                "vol",
                "gps",
                "hb",
                "ctrl",
                "arm"
        };
        int[] qoss = new int[]{
                0,
                1,
                2,
                0,
                0,
                2
        };
        if(client != null) {
            client.subscribe(topics, qoss);
        }
    }


    /**
     * Each call replaces any earlier client with a new one under a new random client ID. Because
     * of that, the persistent session requested by cleanSession false is never resumed across
     * calls.
     */
    public void connect(){
        if (client!=null){
            client = null;
        }
        MqttClientHelper.Builder options = new MqttClientHelper.Builder();
        options.setCleanSession(false);
        // With auto-reconnect off, a lost connection only reports status 2. Reconnecting takes
        // another call to connect().
        options.setAutoReconnect(false);
        String clientId = UUID.randomUUID().toString();
        options.setClientId(clientId);
        options.setServerUri("tcp://cloud.fleet.example:1883");
        options.setUserName(userName);
        options.setPassword(password);
        options.setKeepAlive(100);
        client = options.build(appContext);
        setupCallbacks();
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public void disconnect() {
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
    }


    public void setListener(ManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Messages sent while disconnected are dropped without notice.
     */
    public void publish(String message, String topic, int qos, boolean retained) {
        if (isConnected()) {
            client.publish(topic, message, qos, retained);
        }
    }

    /**
     * Unlike disconnect(), this calls client.disconnect() even when the client reports that it is
     * not connected.
     */
    public void stop(){
        if (client !=null){
            client.disconnect();
        }
    }

}
