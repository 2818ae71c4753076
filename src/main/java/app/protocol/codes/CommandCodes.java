/*
 * Two-byte codes for the device protocol, exposed as interface constants. The second group are
 * aliases: each is the same array object as the commandNN entry it names, not a copy. Because Java
 * arrays are mutable even when the field is final, writing into an element changes that code
 * everywhere it is used, including through its alias.
 */
package app.protocol.codes;

public interface CommandCodes {
    /**
     * Each code is exactly two bytes; values above 0x7F need a (byte) cast because Java bytes are
     * signed.
     */
    final static byte[] command01 = new byte[]{0x02, 0x11};//请求加入局域网
    final static byte[] command02 = new byte[]{(byte) 0x8F, 0x00};//主动上报临时组网
    final static byte[] command03 = new byte[]{(byte) 0x8E, 0x00};//退出组网
    final static byte[] command04 = new byte[]{0x01, 0x43};//定点设置
    final static byte[] command05 = new byte[]{0x02, 0x43};//暂停继续
    final static byte[] command06 = new byte[]{0x03, 0x43};//开始结束
    final static byte[] command07 = new byte[]{0x04, 0x43};//解锁锁车
    final static byte[] command08 = new byte[]{0x07, 0x43};//仓盖控制
    final static byte[] command09 = new byte[]{0x09, 0x43};//升停控制
    final static byte[] command10 = new byte[]{0x0A, 0x43};//转向控制
    final static byte[] command11 = new byte[]{0x0B, 0x43};//电源控制
    final static byte[] command12 = new byte[]{0x0C, 0x43};//飞控电源
    final static byte[] command13 = new byte[]{0x0D, 0x43};//播种电源
    final static byte[] command14 = new byte[]{0x10, 0x43};//伸缩控制
    final static byte[] command15 = new byte[]{0x12, 0x43};//升降控制
    final static byte[] command16 = new byte[]{0x19, 0x43};//播种控制
    final static byte[] command17 = new byte[]{0x0E, 0x43};//推杆控制
    final static byte[] command18 = new byte[]{0x15, 0x43};//重启控制
    final static byte[] command19 = new byte[]{0x1C, 0x43};//速度控制
    final static byte[] command20 = new byte[]{0x1D, 0x18};//攻防切换
    final static byte[] command21 = new byte[]{0x1E, 0x18};//攻防设置
    final static byte[] command22 = new byte[]{(byte) 0xFF, 0x17};//位置设置
    final static byte[] command23 = new byte[]{0x00, 0x18};//任务开始
    final static byte[] command24 = new byte[]{0x03, 0x18};//任务摇杆
    final static byte[] command25 = new byte[]{0x04, 0x18};//任务结束
    final static byte[] command26 = new byte[]{0x05, 0x18};//任务到点
    final static byte[] command27 = new byte[]{0x06, 0x18};//任务长按
    final static byte[] command28 = new byte[]{0x1E, 0x43};//推杆插销控制
    final static byte[] command29 = new byte[]{0x16, 0x43};//测高雷达控制
    final static byte[] command30 = new byte[]{0x17, 0x43};//离地雷达控制
    final static byte[] command31 = new byte[]{0x18, 0x43};//避障雷达控制
    final static byte[] command32 = new byte[]{0x00, 0x00};//心跳

    // 设备协议里的地址和消息 ID，取上面的指令码
    final static byte[] localId = command01;//本机地址
    final static byte[] deviceId = command02;//设备地址
    final static byte[] updateTargetId = command03;//升级目标地址
    final static byte[] MISSION_STATUS = command10;//任务状态
    final static byte[] DEVICE_LOCATION = command11;//设备位置
    final static byte[] switchMsgId = command12;//开关设置
    final static byte[] taskSetMsgId = command14;//任务设置
    final static byte[] pidMsgId = command15;//PID设置
    final static byte[] rcMsgId = command16;//遥控通道
    final static byte[] snSetMsgId = command19;//SN设置
    final static byte[] updateInfoMsgId = command20;//升级信息
    final static byte[] updateInfoAckMsgId = command21;//升级信息应答
    final static byte[] missionStatusSetMsgId = command28;//任务状态设置
}
