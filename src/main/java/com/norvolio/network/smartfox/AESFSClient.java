/*
 * Wraps a SmartFox client so that its TCP socket events pass through this class before they reach
 * the BitSwarmClient. The constructor takes the client's socket engine and TCP layer and installs
 * listeners. The socket's own dispatcher is emptied, and its connect, disconnect, data and error
 * events are routed here, then forwarded to BitSwarmClient's private handlers through reflection.
 * Reconnection delays are recomputed from lastSyncTime, which callers update through
 * setLastSyncTime. Once setRemove is called, connect and data events disconnect the client instead
 * of being handled.
 */
package com.norvolio.network.smartfox;

import com.norvolio.utils.LogUtil;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import sfs2x.client.SmartFox;
import sfs2x.client.bitswarm.BitSwarmClient;
import sfs2x.client.bitswarm.BitSwarmEvent;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.sockets.TCPSocketLayer;
import sfs2x.client.util.ByteArray;

public class AESFSClient {
    private final String TAG = AESFSClient.class.getSimpleName();
    private static final boolean DEBUG_SFS = false;

    private SmartFox sfsClient;
    private BitSwarmClient socketEngine;
    private TCPSocketLayer socket;
    /**
     * The same object as this; the anonymous listeners call through it.
     */
    private AESFSClient self;
    private long lastSyncTime;
    /**
     * Makes the reflective close and error forwarding run one at a time.
     */
    private Object lock = new Object();
    private boolean isRemove;
    
    public AESFSClient(SmartFox client){
        self = this;
        sfsClient = client;
        socketEngine = sfsClient.getSocketEngine();
        // Assumes the engine's socket is a TCPSocketLayer; any other layer throws
        // ClassCastException here.
        socket = (TCPSocketLayer) socketEngine.getSocket();
        // Starting from construction time gives the first reconnect delay a recent reference
        // point.
        lastSyncTime = System.currentTimeMillis();
        isRemove = false;
        // 添加自定义消息监听
        resetListener();
    }
    
    public void setLastSyncTime(long time){
        lastSyncTime = time;
        LogUtil.i(TAG, "------------------------ SetLastSyncTime ------------------------" + lastSyncTime);
    }
    
    public void resetListener(){
        LogUtil.i(TAG, "------------------------ Reset Listener Begin ------------------------");
        // 在 BitSwarmClient 上注册监听，触发时调整重连等待时间
         socketEngine.addEventListener("reconnectionTry", new IEventListener(){
            @Override
            public void dispatch(BaseEvent evt) throws SFSException {
                onConnectRetry();
            }
         });
        
        // 移除 socket 原有监听，改由本类转发
        socket.getDispatcher().removeAll();
        socket.addEventListener("OnConnect", new IEventListener(){
            @Override
            public void dispatch(BaseEvent evt) {
                self.onSocketConnect();
            }
        });
        socket.addEventListener("OnDisconnect", new IEventListener(){
            @Override
            public void dispatch(BaseEvent evt) {
                self.onSocketClose();
            }
        });
        socket.addEventListener("OnData", new IEventListener(){
            @Override
            public void dispatch(BaseEvent evt) throws SFSException {
                // The raw bytes in the event's data argument are wrapped in a ByteArray before
                // going to onSocketData.
                self.onSocketData(new ByteArray((byte[]) evt.getArguments().get("data")));
            }
        });
        socket.addEventListener("OnError", new IEventListener(){
            @Override
            public void dispatch(BaseEvent evt) {
                self.onSocketError((String) evt.getArguments().get("message"));
            }
        });
        LogUtil.i(TAG, "------------------------ Reset Listener End ------------------------");
    }

    /**
     * 根据上次同步时间计算重连等待秒数，至少1秒
     */
    public void onConnectRetry(){
        // Seconds left until 2.5 s after the last sync, truncated toward zero. Example: a sync
        // 1,800 ms ago leaves 700 ms, which is 0.7 and casts to 0, so the minimum of 1 applies; a
        // sync far in the past gives a negative value and also 1.
        int spend = (int) (((lastSyncTime + 2500) - System.currentTimeMillis())* 0.001);
        socketEngine.setReconnectionSeconds(Math.max(1,spend));
        LogUtil.i(TAG, "------------------------ onConnectRetry ------------------------" + socketEngine.getReconnectionSeconds());
    }
    
    public void onSocketConnect () {
        LogUtil.e(TAG,"-----------## onSocketConnect ##-----------------");

        if(isRemove){
            // 客户端已被移除，断开连接而不再处理
            sfsClient.disconnect();
            return;
        }
        
        // 通过反射调用 BitSwarmClient 的私有方法
        try {
            // BitSwarmClient's handler is private, so it is looked up by name on each call; if it
            // is missing or throws, the error is only logged and the connection event goes no
            // further.
            Method m = BitSwarmClient.class.getDeclaredMethod("onSocketConnect");
            m.setAccessible(true);
            m.invoke(socketEngine);
        }catch (NoSuchMethodException e) {
            LogUtil.e(TAG, "Error onSocketConnect: ",e);
        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, "Error onSocketConnect: ",e);
        } catch (InvocationTargetException e) {
            LogUtil.e(TAG, "Error onSocketConnect: ",e);
        }
    }
    
    public void onSocketClose() {
        LogUtil.e(TAG,"-----------## onSocketClose ##-----------------"+socketEngine.getReconnectionSeconds());
        try {

            // Uses a 25 s window instead of the 2.5 s one in onConnectRetry. Example: a sync
            // 10,000 ms ago leaves 15,000 ms, so reconnection waits 15 s; once 25 s have passed it
            // falls to the minimum of 1.
            long diff = (lastSyncTime + 25000 - System.currentTimeMillis());
            socketEngine.setReconnectionSeconds(Math.max(1, (int)(diff*0.001f)));
            LogUtil.e(TAG,"-----------## onSocketClose ##-----------------"+socketEngine.getReconnectionSeconds() + "  " + System.currentTimeMillis() + " " +diff);

            Method m = BitSwarmClient.class.getDeclaredMethod("onSocketClose");
            m.setAccessible(true);
            // Held while the engine's close handler runs, so it cannot overlap the error handler
            // called from onSocketError.
            synchronized (lock) {
                m.invoke(socketEngine);
            }


        }catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    public void onSocketData(ByteArray packet) throws SFSException {

        LogUtil.e(TAG,"-----------## onSocketData ##-----------------");

        if(isRemove){
            // 客户端已被移除，断开连接而不再处理
            sfsClient.disconnect();
            return;
        }

        try
        {
            // Any exception from parsing becomes a dataError event on the engine's dispatcher
            // instead of reaching the socket layer; its message argument holds the exception's
            // toString.
            this.socketEngine.getIoHandler().onDataRead(packet);
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "## SocketDataError: " + e.getMessage(),e);

            BitSwarmEvent event = new BitSwarmEvent("dataError");

            Map<String, Object> params = new HashMap<>();
            params.put("message", e.toString());
            event.setArguments(params);

            socketEngine.getDispatcher().dispatchEvent(event);
        }
    }
    
    public void onSocketError(String type) {

        LogUtil.e(TAG,"-----------## onSocketError ##-----------------");

        try {
            // Looked up with a String parameter to match the message passed on from the OnError
            // event.
            Method m = BitSwarmClient.class.getDeclaredMethod("onSocketError",String.class);
            m.setAccessible(true);

            synchronized (lock) {
                m.invoke(socketEngine, type);
            }


        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    public void setRemove(){
        // Nothing clears the flag again; after this call every later connect or data event
        // disconnects the client.
        isRemove = true;
    }
}
