/*
 * Checks that GpsParser drops a GGA sentence cut short at a read boundary and still reports the
 * whole sentence that follows it. The check collects what the parser publishes on the shared
 * ConnectionEventBus under message id 23 while the listener is registered.
 */
package com.caldarel.uav.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.MessageListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GpsParserTest {

    @Test
    public void aGgaSentenceCutShortIsDropped() {
        List<String> texts = new ArrayList<>();
        // Keeps only the text argument; the packet and the bean are ignored.
        MessageListener listener = (text, packet, bean) -> texts.add(text);
        ConnectionEventBus.getInstance().registerMessageListener(23, listener);
        try {
            // a read that ended inside a sentence, then a whole one
            GpsParser.parseGga("$GPGGA,120000.00,3113.8240,N,12128.4220,E,1,12\r\n"
                    + "$GPGGA,120001.00,3113.8240,N,12128.4220,E,4,12,0.8,10.0,M,0.0,M,,*63\r\n");
        } finally {
            // The bus is a singleton shared by every test, so the listener is removed even if
            // parsing throws.
            ConnectionEventBus.getInstance().unregisterMessageListener(23, listener);
        }
        // Exactly one text is expected, which means the truncated sentence produced nothing.
        assertEquals(1, texts.size());
        // In the whole sentence the sixth field after the tag is 4, and the parser must publish it
        // as GpsState.
        assertTrue(texts.get(0), texts.get(0).contains("\"GpsState\":4"));
    }
}
