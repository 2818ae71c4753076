/*
 * Wraps a device list reply: a message, a status code and assetList, whose DeviceBean entries are
 * each keyed by uavSn and carry type, owner, user, maintenance and transfer state, receiver, notes
 * and an arm value. Each entry also has two booleans, isOnline and isChecked, that start false and
 * change only through their setters. Both classes are Serializable, so a filled SydDevices can be
 * written as one object graph, provided its list is of a serializable List type.
 */
package com.caldarel.uav.ui.map.bean;

import java.io.Serializable;
import java.util.List;

public class SydDevices implements Serializable{

    /**
     * Fixed id for Java serialization; changing it makes previously serialized SydDevices objects
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5855350936735312544L;

    private String msg;
    private int code;
    /**
     * Null until setAssetList runs; the getter hands back the same list, so edits made through it
     * change this object.
     */
    private List<DeviceBean> assetList;

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public List<DeviceBean> getAssetList() {
        return assetList;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setAssetList(List<DeviceBean> assetList) {
        this.assetList = assetList;
    }

    @Override
    public String toString() {
        // The label printed is SydRequirements, the same text SydRequirements.toString uses, so
        // log lines from both classes start alike.
        return "SydRequirements{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                ", assetList=" + assetList +
                '}';
    }

    /**
     * Static nested, so it can be built without an outer instance; it must stay Serializable for
     * assetList entries to serialize with the outer object.
     */
    public static class DeviceBean implements Serializable {

        private String uavSn;
        private String typeName;
        private String owner;
        private String userName;
        /**
         * maintenanceStatus, transferring and arm are ints that read 0 until set; this class gives
         * their values no meaning.
         */
        private int maintenanceStatus;
        private String maintenanceId;
        private int transferring;
        private String receiverId;
        private String reveiverName;
        private String notes;
        private int arm;
        /**
         * Both flags start false; their accessors use the boolean bean form, so setOnline writes
         * isOnline and setChecked writes isChecked.
         */
        private boolean isOnline = false;
        private boolean isChecked = false;

        public int getArm() {
            return arm;
        }

        public String getMaintenanceId() {
            return maintenanceId;
        }

        public int getMaintenanceStatus() {
            return maintenanceStatus;
        }

        public String getNotes() {
            return notes;
        }

        public String getOwner() {
            return owner;
        }

        public String getReceiverId() {
            return receiverId;
        }

        public String getReveiverName() {
            return reveiverName;
        }

        public int getTransferring() {
            return transferring;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getUavSn() {
            return uavSn;
        }

        public String getUserName() {
            return userName;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public boolean isOnline() {
            return isOnline;
        }

        public void setArm(int arm) {
            this.arm = arm;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public void setMaintenanceId(String maintenanceId) {
            this.maintenanceId = maintenanceId;
        }

        public void setMaintenanceStatus(int maintenanceStatus) {
            this.maintenanceStatus = maintenanceStatus;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }

        public void setOnline(boolean online) {
            isOnline = online;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
        }

        public void setReveiverName(String reveiverName) {
            this.reveiverName = reveiverName;
        }

        public void setTransferring(int transferring) {
            this.transferring = transferring;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public void setUavSn(String uavSn) {
            this.uavSn = uavSn;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        @Override
        public String toString() {
            // Prints every DeviceBean field, both flags included, with string fields in quotes; a
            // null string shows as 'null'.
            return "DeviceBean{" +
                    "uavSn='" + uavSn + '\'' +
                    ", typeName='" + typeName + '\'' +
                    ", owner='" + owner + '\'' +
                    ", userName='" + userName + '\'' +
                    ", maintenanceStatus=" + maintenanceStatus +
                    ", maintenanceId='" + maintenanceId + '\'' +
                    ", transferring=" + transferring +
                    ", receiverId='" + receiverId + '\'' +
                    ", reveiverName='" + reveiverName + '\'' +
                    ", notes='" + notes + '\'' +
                    ", arm=" + arm +
                    ", isOnline=" + isOnline +
                    ", isChecked=" + isChecked +
                    '}';
        }
    }
}
