/*
 * An immutable Mavlink message with a single byte-array field, built through a Builder. The
 * annotations tell the Mavlink library the message id, the field position and the fixed array size
 * it uses to encode and decode the message.
 */
package protocol.message;

import io.dronefleet.mavlink.annotations.MavlinkFieldInfo;
import io.dronefleet.mavlink.annotations.MavlinkMessageBuilder;
import io.dronefleet.mavlink.annotations.MavlinkMessageInfo;

/**
 * 自定义 Mavlink 消息 BLUETOOTH_PAYLOAD：在 Mavlink 链路上透传蓝牙协议的字节帧（不足 255 字节补 0）。
 * crc 是按 Mavlink 规则由消息名和字段 "uint8_t data[255]" 算出的 CRC_EXTRA。
 */
@MavlinkMessageInfo(id = 238, crc = 4, description = "蓝牙协议字节帧")
public final class BluetoothPayload {
    private final byte[] data;

    private BluetoothPayload(byte[] data) {
        this.data = data;
    }

    @MavlinkMessageBuilder
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The same field annotation appears on the getter and on the builder setter, and the two must
     * match. arraySize 255 fixes the encoded length of this field.
     */
    @MavlinkFieldInfo(position = 1, unitSize = 1, arraySize = 255, description = "字节帧")
    public final byte[] getData() {
        return data;
    }

    public static final class Builder {
        /**
         * The array is kept without copying, and it stays null if data is never called before
         * build.
         */
        private byte[] data;

        @MavlinkFieldInfo(position = 1, unitSize = 1, arraySize = 255, description = "字节帧")
        public final Builder data(byte[] data) {
            this.data = data;
            return this;
        }

        public final BluetoothPayload build() {
            return new BluetoothPayload(data);
        }
    }
}
