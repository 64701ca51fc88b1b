// Stand-in for OkGo 3.x (com.lzy.okgo.model.Progress): bytes moved so far of an upload or download.
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {

    public long currentSize;
    public long totalSize;   // -1 when the length is not known
    public float fraction;   // 0..1

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
    }
}
