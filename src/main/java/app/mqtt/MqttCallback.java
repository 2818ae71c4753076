/*
 * Events a connected MQTT client reports to its owner: delivery completions, connect success and
 * failure, incoming messages with topic and QoS, and connection loss.
 */
package app.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * mqtt dispatcher callback
 */
public interface MqttCallback {
    void onResponse(IMqttDeliveryToken response);
    void onConnected(IMqttToken response);
    void onConnectFailed(IMqttToken response,Throwable cause);
    /**
     * The payload arrives already converted to a String.
     */
    void onMessage(String topic, String message, int qos);
    void onConnectionLost(Throwable cause);
}
