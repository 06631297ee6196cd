// Stand-in for iFlytek's engine-ready callback (com.iflytek.cloud.InitListener): the recognizer here
// needs no engine to start, so nothing calls it.
package com.iflytek.cloud;

public interface InitListener {
}
