/*
 * Declares a transport that reads and writes words in byte arrays, with a duration argument and an
 * int result. It also declares one-method listener interfaces for connection state and operation
 * outcome. Setters are declared only for the state and result listeners.
 */
package transport.protocol;

/**
 * 描述 帧传输协议接口
 */

public interface FrameTransport {

    int readWordRange(byte[] b, int start, int count, int Duration);


    /**
     * Declares no methods.
     */
    interface ReadCallback {

    }

    interface StateListener {//状态监听

        void onState(boolean isConnect);

    }

    interface ResultListener { //操作结果监听

        void onResult(boolean isSuccess);

    }

    interface StartListener { //开始监听

        void onStart();

    }

    interface CompleteListener { //操作完成监听

        void onComplete();

    }

    interface FinishListener { //结束监听


        void onFinish();
    }


    interface ErrorListener { //通信错误监听

        void onError();
    }


    void setStateListener(StateListener stateListener);

    void setResultListener(ResultListener resultListener);


    int writeWord(byte[] b, int Duration);

    int writeWordRange(byte[] b, int start, int count, int Duration);

    int readWord(byte[] b, int Duration);

}
