/*
 * Opens a TCP client connection for the wifi setup stage and hands received text to a single
 * listener. startSocket runs connection on a new thread, and after a successful connect a second
 * thread runs readWork until the stream ends or the state leaves STATE_SUCC. The int mConnState is
 * shared by both threads and by callers. It stops duplicate connects, ends the read loop once
 * release sets it back to STATE_NULL, and after close stays at STATE_CLOSE, so later startSocket
 * calls do nothing. All listener callbacks run on these background threads.
 */
package m.mifan.acase.core;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 用于wifi连接阶段
 */
public class SocketHelper {
    private String TAG = this.getClass().getSimpleName();
    private InputStreamReader mInStream;
    private OutputStreamWriter mOutStream;
    private Socket mSocket;

    private String mConnIp;
    private int mPort;
    private int mTimeOut;

    private boolean mJustRec;

    /**
     * 连接空闲；socket连接建立失败后也处于这个状态
     */
    private static final int STATE_NULL = 0;
    /**
     * 连接中
     */
    private static final int STATE_CONNECINT = 1;
    /**
     * 连接成功
     */
    private static final int STATE_SUCC = 2;
    /**
     * 彻底关闭，用于wifi连接完成后，不再使用这类连接了，直接退出；
     * 它不能转其它状态了
     */
    private static final int STATE_CLOSE = 3;

    private int mConnState = STATE_NULL;

    private SocketListener mSocketListener;

    private LinkedBlockingQueue<String> mSendQeue;

    public SocketHelper(String connIp,int port,int timeout){
        mConnIp = connIp;
        mPort = port;
        mTimeOut = timeout;

    }

    public void startSocket(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                connection();
            }
        }).start();
    }

    /**
     * 连接服务器
     */
    private void connection(){
        System.out.println("=========connection " + mConnState);
        // Only STATE_NULL gets past these checks, whether the helper is new, was released, or a
        // previous attempt failed.
        if (mConnState == STATE_CLOSE){
            return;
        }else if(mConnState == STATE_CONNECINT){
            Log.d(TAG,"正在连接中...不要急");
            return;
        }else if(mConnState == STATE_SUCC){
            Log.d(TAG,"已经连接成功了，不用再连接");
            return;
        }
        // Passing false clears any socket and streams left from an earlier connection but keeps
        // the listener, so this attempt can still report to it.
        release(false);
        mConnState = STATE_CONNECINT;
        try {
            mSocket = new Socket();
            mSocket.setTcpNoDelay(true);
            System.out.println("=========connecting");
            // mTimeOut is the connect timeout in milliseconds, and a value of 0 waits without
            // limit.
            mSocket.connect(new InetSocketAddress(mConnIp,mPort), mTimeOut);
            mInStream = new InputStreamReader(mSocket.getInputStream());
            mOutStream = new OutputStreamWriter(mSocket.getOutputStream());
            // The state must be STATE_SUCC before the read thread starts, or its loop would exit
            // at once.
            mConnState = STATE_SUCC;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readWork();
                }
            }).start();
            if(mSocketListener!=null){
                mSocketListener.onConnected();
            }
        } catch (IOException e) {
            e.printStackTrace();
            mConnState = STATE_NULL;
            release(false);
            if(mSocketListener!=null){
                mSocketListener.onConnectFail();
            }
        }
    }

    /**
     * 读线程
     */
    private void readWork(){
        // Each read returns at most 5120 chars, so one server message may reach onReadData in
        // several pieces, or several messages in one piece.
        char[] buff = new char[10*512];
        int len;
        try {
            while (mConnState == STATE_SUCC){
                len = mInStream.read(buff);
                if (len > 0) {
                    String result = new String(buff, 0, len);
                    if (mSocketListener != null) {
                        mSocketListener.onReadData(result);
                    }
                }else {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Ended by the server (end of stream or a read error), not by release(): the socket is
        // released so that a later startSocket() connects again.
        if (mConnState == STATE_SUCC) {
            release(false);
        }
        // This fires on every exit from the loop, including after release(false) closes the
        // socket. After release() the listener is already null, so no callback is made.
        if (mSocketListener != null)
            mSocketListener.onDisconnect();
    }



    /**
     * 释放连接资源
     */
    public void release(){
        release(true);
    }

    public void release(boolean isRemoveListener){
        // Setting STATE_NULL first makes the read loop stop, and closing the socket then unblocks
        // its pending read.
        mConnState = STATE_NULL;
        if(isRemoveListener){
            mSocketListener = null;
        }
        if(mSocket != null){
            try {
                mSocket.shutdownInput();
                mSocket.shutdownOutput();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 未连接的socket关闭输入输出会抛异常，仍需关闭socket
            try {
                mSocket.close();
                mSocket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mInStream != null){
            try {
                mInStream.close();
                mInStream = null;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if(mOutStream != null){
            try {
                mOutStream.close();
                mOutStream = null;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 彻底关闭，用于wifi连接完成后，不再使用这类连接了，直接退出
     */
    public void close(){
        release();
        // This must come after release(), which resets the state to STATE_NULL.
        mConnState = STATE_CLOSE;
        mSocketListener = null;
    }


    /**
     * 添加socket监听
     * @param listener
     */
    public void addSocketListener(SocketListener listener){
        mSocketListener = listener;
    }

    public interface SocketListener{
        public void onConnectFail();
        public void onConnected();
        public void onReadData(String result);
        public void onDisconnect();
    }
}
