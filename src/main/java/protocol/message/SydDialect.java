/*
 * A Mavlink dialect named syd that depends on the common dialect and adds message 238 as
 * BluetoothPayload. create builds a connection that uses this one shared dialect instance.
 */
package protocol.message;

import io.dronefleet.mavlink.AbstractMavlinkDialect;
import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.common.CommonDialect;
import io.dronefleet.mavlink.common.MavAutopilot;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * Mavlink 通用方言加上自定义消息 BLUETOOTH_PAYLOAD。读包的链路用它，透传的蓝牙协议帧才不会被当作未知消息丢掉。
 */
public class SydDialect extends AbstractMavlinkDialect {
    private static final SydDialect DIALECT = new SydDialect();

    private SydDialect() {
        // Depending on CommonDialect keeps every common message resolvable, while the map adds
        // only id 238.
        super("syd", Collections.singletonList(new CommonDialect()),
                Collections.<Integer, Class>singletonMap(238, BluetoothPayload.class));
    }

    /**
     * 同 MavlinkConnection.create：收到心跳之前和飞控为通用类型时都按本方言解析
     */
    public static MavlinkConnection create(InputStream in, OutputStream out) {
        return MavlinkConnection.builder(in, out)
                .defaultDialect(DIALECT)
                .dialect(MavAutopilot.MAV_AUTOPILOT_GENERIC, DIALECT)
                .build();
    }
}
