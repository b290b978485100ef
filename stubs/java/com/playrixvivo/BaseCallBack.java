// Stand-in for the channel SDK's BaseCallBack (com.playrixvivo): the answer of an Extend function call.
package com.playrixvivo;

public interface BaseCallBack {
    void onSuccess(Object... objects);

    void onFailed(Object... objects);
}
