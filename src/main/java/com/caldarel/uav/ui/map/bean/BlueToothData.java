/*
 * Turns raw Bluetooth byte chunks into frames using two byte-by-byte state machines. The older
 * getInputStreamBuffer(byte[], Context) scans one chunk, checks a two-byte CRC, records each valid
 * frame in bluetoothDataMessageList and dispatches a text summary on ConnectionEventBus. The newer
 * getInputStreamBuffer(byte[]) checks the frame's length field against the bytes received and the
 * first CRC byte, then unpacks the frame into a SydBluetoothMessageBean and dispatches it.
 * isNewTreaty is only stored and returned here; neither parser reads it.
 */
package com.caldarel.uav.ui.map.bean;

import android.content.Context;

import util.Logger;
import util.codec.ByteUtils;
import util.codec.CrcUtils;

import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.model.BluetoothDataMessage;

import java.util.ArrayList;
import java.util.List;

import struct.JavaStruct;
import struct.StructException;

/**
 * 蓝牙数据接收主类.
 */

public class BlueToothData {
    /**
     * Singleton. The new parser's state lives in instance fields, so one frame may span several
     * calls; the old parser keeps its state for one call.
     */
    private static final Object LOCK = new Object();
    /**
     * The instance is created lazily by getInstance.
     */
    private static BlueToothData instance;
    private String TAG = "BlueToothData";
    private byte[] bytes;
    private boolean isNewTreaty = true;

    // 老版本解码状态
    private final int STATE_HEAD_HIGH = 1;
    private final int STATE_HEAD_LOW = 2;
    private final int STATE_MSGID = 3;
    private final int STATE_SEQ = 4;
    /**
     * In the old format, DATA_1 fills the four-byte seq array and DATA_2 fills the four-byte
     * length array.
     */
    private final int STATE_DATA_1 = 5;
    private final int STATE_DATA_2 = 6;
    private final int STATE_CRC_HIGH = 7;     //crc[0]
    private final int STATE_CRC_LOW = 8;      //crc[1]
    /**
     * Each recorded old-format message is stamped with count, which is then incremented, so the
     * first message gets 1.
     */
    private int count = 1;

    /**
     * Each valid old-format frame is appended here. getBleListInfo returns this same list.
     */
    private List<BluetoothDataMessage> bluetoothDataMessageList = new ArrayList<>();

    String resultStr = null;

    // 新版本解码状态
    private final int STATE_HEAD = 11;     // 等待包头的第一个字节0xAF
    private final int STATE_HEAD_AB = 12;  // 等待包头的第二个字节0xBF
    private final int STATE_CRC = 13;      // 等待CRC的两个字节
    private final int STATE_SRCID = 14;    // 等待源ID的两个字节
    private final int STATE_DSTID = 15;    // 等待目的ID的两个字节
    private final int STATE_MSGLEN = 16;   // 等待有效数据包长度的两个字节
    private final int STATE_DATA = 17;     // 等待包尾的一个字节0x9E
    private final int STATE_END = 18;      // 结束
    /**
     * STATE_MSGID (3), from the old set, is reused by the new parser between DSTID and MSGLEN. It
     * cannot clash with the new values, which run from 11 to 18.
     */
    private int byte_state = STATE_HEAD;   // 从包头开始接收

    /**
     * Each of these counters is 0 before the first byte of its two-byte field and 1 before the
     * second. They reset to 0 once the field is complete.
     */
    private int crcBytesRead = 0;
    private int srcIdBytesRead = 0;
    private int dstIdBytesRead = 0;
    private int msgIdBytesRead = 0;
    private int msgLenBytesRead = 0;
    private byte[] crc = new byte[0];
    private byte[] msgLenByte = new byte[2]; // 长度 - 2个字节
    private int msgLenInt = 0;  // 转换成 int 的长度
    /**
     * results holds a copy of biteList once a frame passes its checks, and body is cut from it.
     */
    byte[] results = new byte[0]; // 一包数据全集，包含的校验字段和包头包尾
    byte[] body = new byte[0];  // 一包数据的主体部分
    /**
     * Holds the bytes of the frame being received, from the first header byte onward.
     */
    List<Byte> biteList = new ArrayList<>();

    private BlueToothData() {

    }

    /**
     * 数据帧校验并返回CRC数据
     */
    private byte[] checkValid(List<Byte> data) {
        // Example: a 2-byte payload gives a 15-byte frame, so bytesData has 10 bytes. Indexes 4 to
        // 13 are copied: source ID, destination ID, message ID, length and payload. The header,
        // CRC and tail are left out.
        byte[] bytesData = new byte[data.size() - 5]; // 截去 5 个字节，包头两个字节、CRC的两个字节以及包尾
        for (int index = 4; index < data.size() - 1; index++) {
            bytesData[index - 4] = data.get(index); // 取源ID到有效载荷部分的数据
        }
        return CrcUtils.checksum(bytesData);
    }

    /**
     * Both the class lock and LOCK are held while the instance is checked and created.
     */
    public static synchronized BlueToothData getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new BlueToothData();
            }
            return instance;
        }
    }

    public List<BluetoothDataMessage> getBleListInfo() {
        return bluetoothDataMessageList;
    }

    /**
     * 旧版本帧数据解析
     */
    public String getInputStreamBuffer(byte[] data, Context context) {
        byte[] headData = new byte[3];
        // These locals shadow the fields, so every call starts again from STATE_HEAD_HIGH. A frame
        // split across two chunks is not joined.
        int byte_state = STATE_HEAD_HIGH;
        String resultStr = null;
        byte[] msg = new byte[1];
        byte[] seq = new byte[4];
        byte[] length = new byte[4];
        byte[] crc = new byte[0];
        int pos = 0;
        List<Byte> bytesList = new ArrayList();

        for (int i = 0; i < data.length; i++) {
            //解析状态机
            switch (byte_state) {
                case STATE_HEAD_HIGH:  //等待第一个包头0xAB
                    // The buffers are renewed while searching for a header, so values from a
                    // dropped frame do not carry over.
                    headData = new byte[3];
                    seq = new byte[4];
                    length = new byte[4];
                    if (data[i] == (byte) 0xAB) {
                        bytesList.clear();
                        bytesList.add(data[i]);
                        byte_state = STATE_HEAD_LOW;
                    }
                    break;

                case STATE_HEAD_LOW:  //等待第二个包头0xFA
                    if (data[i] == (byte) 0xFA) {
                        bytesList.add(data[i]);
                        byte_state = STATE_MSGID;
                    } else {
                        // On a mismatch the current byte is not retried as a first header byte.
                        // For example, AB AB FA is missed: the second AB resets the state, and FA
                        // then fails the first-byte test.
                        byte_state = STATE_HEAD_HIGH;
                    }
                    break;
                case STATE_MSGID: //消息ID
                    msg[0] = data[i];
                    bytesList.add(data[i]);
                    byte_state = STATE_SEQ;
                    break;
                case STATE_SEQ: //等待seq
                    // The seq byte goes into the CRC input but is not stored anywhere else.
                    byte_state = STATE_DATA_1;
                    bytesList.add(data[i]);
                    break;
                case STATE_DATA_1: //收集数据1
                    seq[pos] = data[i];
                    bytesList.add(data[i]);
                    if (pos == 3) {
                        byte_state = STATE_DATA_2;
                    } else {
                        pos++;
                        break;
                    }
                    pos = 0;
                    break;
                case STATE_DATA_2: //收集数据2
                    length[pos] = data[i];
                    bytesList.add(data[i]);
                    if (pos == 3) {
                        byte_state = STATE_CRC_HIGH;
                    } else {
                        pos++;
                        break;
                    }
                    pos = 0;
                    break;
                case STATE_CRC_HIGH: //CRC校验
                    // The CRC covers every byte collected so far, from the header through the last
                    // length byte: 11 bytes. The first CRC byte must match this byte, or the frame
                    // is dropped.
                    byte[] byteBuffer = new byte[bytesList.size()];
                    for (int j = 0; j < bytesList.size(); j++) {
                        byteBuffer[j] = bytesList.get(j);
                    }
                    byte[] returnCrc = CrcUtils.checksum(byteBuffer);
                    if (returnCrc[0] == data[i]) {
                        byte_state = STATE_CRC_LOW;
                        crc = returnCrc;
                    } else {
                        byte_state = STATE_HEAD_HIGH;
                        bytesList.clear();
                    }
                    break;
                case STATE_CRC_LOW:
                    // The state returns to header search whether or not the second CRC byte
                    // matches. A valid old frame is therefore 13 bytes long.
                    if (crc[1] == data[i]) { //校验成功说明数据接收完成
                        headData[0] = msg[0];
                        headData[1] = seq[0];
                        headData[2] = length[0];
                        BluetoothDataMessage message = new BluetoothDataMessage(); //装载解析数据
                        // The message stores the whole input chunk, not just this frame.
                        message.setData(data);
                        if (headData.length > 1) {  //数据判断
                            // The summary is the message ID followed by two values, separated by
                            // spaces. For ID 0x06 the values are read with getFlagLength; for
                            // other IDs they are read with bytesToIntAt.
                            if (headData[0] == 0x06) {//数据消息
                                Logger.d(TAG, "data1:" + new String(seq) + "/t data2:" + new String(length));
                                resultStr = headData[0] + " " + ByteUtils.getFlagLength(seq, 0) + " " + ByteUtils.getFlagLength(length, 0);
                            } else {
                                resultStr = headData[0] + " " + ByteUtils.bytesToIntAt(seq, 0) + " " + ByteUtils.bytesToIntAt(length, 0);
                            }
                            message.setValid(true);
                        } else {
                            message.setValid(false);
                            resultStr = null;
                        }
                        message.setCount(count);
                        bluetoothDataMessageList.add(message);
                        count++;
                        Logger.d(TAG, resultStr);
                        // Each valid frame is dispatched at once. The method returns the last
                        // frame's summary, or null if no frame in the chunk was valid.
                        ConnectionEventBus.getInstance().dispatchText(0, resultStr);
                    }
                    byte_state = STATE_HEAD_HIGH;
                    bytesList.clear();
                    break;
                default:
                    byte_state = STATE_HEAD_HIGH;
                    break;
            }
        }
        return resultStr;
    }

    /**
     * 新版本帧数据解析
     *
     * @param data 输入的字节数组
     */
    public void getInputStreamBuffer(byte[] data) {
        for (int i = 0; i < data.length; i++) {

            //解析状态机
            switch (byte_state) {
                case STATE_HEAD:  // 等待第一个包头0xAF
                    // A first header byte clears the list and the length bytes, so any partial
                    // frame is discarded.
                    if (data[i] == (byte) 0xAf) {
                        biteList.clear();
                        msgLenByte = new byte[2];
                        biteList.add(data[i]); // 记录到集合中
                        byte_state = STATE_HEAD_AB;
                    }
                    break;

                case STATE_HEAD_AB:  // 等待第二个包头0xBF
                    if (data[i] == (byte) 0xBf) {
                        biteList.add(data[i]); // 记录到集合中
                        byte_state = STATE_CRC;
                    } else {
                        // As in the old parser, the byte that breaks the header is not retried as
                        // a new 0xAF.
                        byte_state = STATE_HEAD;
                    }
                    break;

                case STATE_CRC: // 等待CRC的两个字节
                    biteList.add(data[i]);
                    if (crcBytesRead == 0) {
                        crcBytesRead++;
                    } else {
                        crcBytesRead = 0;
                        byte_state = STATE_SRCID;
                    }
                    break;

                case STATE_SRCID: // 等待源ID的两个字节
                    biteList.add(data[i]);
                    if (srcIdBytesRead == 0) {
                        srcIdBytesRead++;
                    } else {
                        srcIdBytesRead = 0;
                        byte_state = STATE_DSTID;
                    }
                    break;

                case STATE_DSTID: // 等待目的ID的两个字节
                    biteList.add(data[i]);
                    if (dstIdBytesRead == 0) {
                        dstIdBytesRead++;
                    } else {
                        dstIdBytesRead = 0;
                        byte_state = STATE_MSGID;
                    }
                    break;

                case STATE_MSGID: // 等待消息ID的两个字节
                    biteList.add(data[i]);
                    if (msgIdBytesRead == 0) {
                        msgIdBytesRead++;
                    } else {
                        msgIdBytesRead = 0;
                        byte_state = STATE_MSGLEN;
                    }
                    break;
                case STATE_MSGLEN:  // 等待消息长度的两个字节
                    biteList.add(data[i]);
                    if (msgLenBytesRead == 0) {
                        msgLenBytesRead++;
                        msgLenByte[0] = data[i];
                    } else {
                        // 接收到消息的两个长度字节
                        msgLenByte[1] = data[i];
                        // The payload length is read as an unsigned 16-bit value, so it ranges
                        // from 0 to 65535.
                        msgLenInt = ByteUtils.bytesToUShort(msgLenByte);
                        msgLenBytesRead = 0;
                        byte_state = STATE_DATA;
                    }
                    break;

                case STATE_DATA: // 等待包尾结束标志字节的到来
                    // A 0x9E byte inside the payload does not end the frame too early. If it
                    // arrives when the count is still short, neither branch runs, so the byte
                    // stays in the list and collection goes on. Example: with a length of 3 and
                    // payload 01 9E 02, the first 9E gives a count of 1, and the closing 9E gives
                    // 3, which matches.
                    if (data[i] == (byte) 0x9E) {
                        biteList.add(data[i]); // 记录到集合中
                        int currentBiteSize = biteList.size() - 13;// 除去包头、CRC、源ID、目的ID、消息ID、长度和包尾共13个字节
                        // 根据协议判定的长度是ble实际获取的长度
                        if (currentBiteSize == msgLenInt) {
                            // 进行crc的校验，CRC字段不参与校验
                            // 校验结果的第一个字节与帧中的CRC字段比较
                            crc = checkValid(biteList);
                            byte crcLowFirst = crc[0];
                            // Index 2 holds the frame's first CRC byte; only that byte is
                            // compared.
                            if (crcLowFirst == biteList.get(2)) {
                                try {
                                    results = new byte[biteList.size()];
                                    for (int j = 0; j < biteList.size(); j++) {
                                        results[j] = biteList.get(j);
                                    }
                                    // The body range starts at offset 4, just past the header and
                                    // CRC.
                                    body = ByteUtils.copyRange(results, 4, results.length - 5);
                                    SydBluetoothMessageBean messageBean = new SydBluetoothMessageBean();
                                    // The bean is filled from the whole frame. A StructException
                                    // is only printed, and the frame is neither dispatched nor
                                    // counted.
                                    JavaStruct.unpack(messageBean, results);
                                    messageBean.setBody(body);
                                    ConnectionEventBus.getInstance().dispatchBluetoothMessage(0, messageBean);
                                    BluetoothClientManager.getInstance().increaseReceivedCount();
                                } catch (StructException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The state resets whether or not the CRC matched. The list is cleared
                            // when the next 0xAF arrives.
                            byte_state = STATE_HEAD;
                        } else if (currentBiteSize > msgLenInt) {
                            // 1. 数据异常，实际获取的位数长度超过了正常的值
                            // 2. 出现了消息包尾，但是实际的长度比定义的大，出现了异常
                            biteList.clear();
                            byte_state = STATE_HEAD;
                        }
                    } else {
                        // Payload bytes are added with no limit other than the length check made
                        // when 0x9E arrives.
                        biteList.add(data[i]); // 记录一个有效字节到集合中
                    }
                    break;
                default: // 回到STATE_HEAD状态
                    biteList.clear();
                    byte_state = STATE_HEAD;
                    break;
            }
        }
    }

    public boolean isNewTreaty() {
        return isNewTreaty;
    }

    public void setNewTreaty(boolean newTreaty) {
        isNewTreaty = newTreaty;
    }
}
