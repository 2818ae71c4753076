// Stand-in for OkGo 3's model.Progress: bytes in all, bytes so far, bytes per second.
package com.lzy.okgo.model;

/**
 * Lacks OkGo's fraction and status fields.
 */
public class Progress {
    public long totalSize;
    public long currentSize;
    public long speed;

    public Progress(long totalSize, long currentSize, long speed) {
        this.totalSize = totalSize;
        this.currentSize = currentSize;
        this.speed = speed;
    }
}
