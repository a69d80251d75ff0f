// Stand-in for Huawei's task API (part of AGConnect, which no registry serves).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
