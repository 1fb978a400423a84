/*
 * Owns a single SmartFox client: connect builds a fresh client, binds every listed server event to
 * one shared SFSListener and opens the socket, while sendMsg turns extension calls into requests
 * through SFSEncoder. The encoder and listener are created in onCreate, so it must run before
 * connect, any send or any setter. sendMsg checks each KeepConnection send against lastHeartTime,
 * which refreshHeartTime and disconnectForTour update, and kills the connection when the gap
 * exceeds 10 seconds. The current room is held both here and in the encoder, and the JSON getters
 * read it.
 */
package com.norvolio.network.smartfox;

import com.norvolio.utils.LogUtil;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;

import sfs2x.client.SmartFox;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.requests.IRequest;

public class SFSSDKManager {
    private final String TAG = "SFSSDKManager";

    /**
     * Created lazily by getInstance and then reused, so every caller shares the client state
     * below.
     */
    private static SFSSDKManager sInstance = null;

    /**
     * Passed to the SmartFox constructor each time initSmartFox builds a client.
     */
    private static final boolean  DEBUG_SFS      = false;
    private static final boolean  VERBOSE_MODE      = true;

    /**
     * Replaced on each full initSmartFox and set to null by the disconnect methods, so null means
     * no client; isSFSInit and isConnected rely on that.
     */
    private SmartFox sfsClient = null;
    /**
     * Wraps the current client; initSmartFox calls setRemove on the old one before replacing it,
     * and sendMsg records heartbeat sync times on it.
     */
    private AESFSClient sfsAdapter = null;
    private SFSEncoder sfsEncoder = null;
    private SFSListener sfsListener = null;

    /**
     * Wall-clock ms of the last confirmed heartbeat. It starts at 0, so until refreshHeartTime or
     * disconnectForTour sets it, every KeepConnection send is more than 10 seconds past it.
     */
    private long lastHeartTime = 0;
    /**
     * Wall-clock ms of the last client build; -1 makes the 2-second guard in initSmartFox fail.
     */
    private long lastInitTime = 0;

    private SFSRoom curSfsRoom = null;

    public static SFSSDKManager getInstance(){
        if(null == sInstance) {
            sInstance = new SFSSDKManager();
        }
        return sInstance;
    }

    public void onCreate(Cocos2dxActivity activity) {
        this.sfsEncoder = new SFSEncoder();
        this.sfsListener = new SFSListener(activity);
        // With -1 the guard never holds, e.g. at now=5000 the test -1 > 3000 is false, so the next
        // connect always rebuilds the client.
        this.lastInitTime = -1;
    }

    public void init() {}

    private void initSmartFox() {
        // Skip re-initialising while a connection attempt started less than 2 seconds ago
        if(sfsClient != null && sfsClient.isConnecting() && lastInitTime > System.currentTimeMillis() - 2000) {
            return;
        }
        // Every name here is bound to the one shared listener; an event left out of this list
        // never reaches it.
        String[] event_set = {
                "connection",
                "connectionRetry",
                "connectionResume",
                "connectionLost",
                "socketError",

                "login",
                "loginError",
                "logout",

                "roomJoin",
                "roomVariablesUpdate",

                "userEnterRoom",
                "userExitRoom",
                "userVariablesUpdate",

                "playerToSpectator",
                "spectatorToPlayer",

                "publicMessage",
                "adminMessage",
                "moderatorMessage",

                "invitation",
                "invitationReply",
                "invitationReplyError",

                "extensionResponse",
        };

        // Listeners are removed before disconnect so the old client's disconnect events are not
        // delivered to the shared listener.
        if(this.sfsClient != null) {
            this.sfsClient.removeAllEventListeners();
            this.sfsClient.disconnect();
            this.sfsAdapter.setRemove();
        }
        // Stamped as the new client is built, so a connect issued within the next 2 seconds while
        // this client is still connecting reuses it.
        this.lastInitTime = System.currentTimeMillis();
        sfsClient = new SmartFox(DEBUG_SFS);
        sfsClient.setUseBlueBox(false);
        sfsAdapter = new AESFSClient(sfsClient);

        for(String item : event_set) {
            this.sfsClient.addEventListener(item, this.sfsListener);
        }
    }

    /**
     * True whenever a client object exists, even if it is not connected.
     */
    public boolean isSFSInit() {
        return sfsClient != null;
    }

    public void onResume(Cocos2dxActivity activity) {
        // Resets the guard as onCreate does, so the first connect after resuming builds a new
        // client.
        this.lastInitTime = -1;
    }

    public void onDestroy(Cocos2dxActivity activity) {
        // disconnect only acts on a connected client; the block below also drops a client that
        // exists but is not connected.
        this.disconnect();
        if(this.sfsClient != null) {
            this.sfsClient.disconnect();
            this.sfsClient.removeAllEventListeners();
            this.sfsClient = null;
        }
    }

    public void connect(String gameServerIP, int nGameServerPort) {
        // If initSmartFox kept the existing client because an attempt began under 2 seconds ago,
        // connect is called again on that same client.
        this.initSmartFox();
        this.sfsClient.connect(gameServerIP, nGameServerPort);
    }

    public void connectRetry() {

    }

    public void forceDisconnect() {
        LogUtil.v(TAG, "Force Disconnecting");
        // Unlike disconnect, this acts whether or not the client reports being connected; the
        // adapter is left in place.
        if(this.sfsClient != null) {
            LogUtil.v(TAG, "Force Disconnect: Disconnecting client");
            this.sfsClient.removeAllEventListeners();
            this.sfsClient.disconnect();
            LogUtil.v(TAG, "Force Disconnect: Disconnected ? " + (!this.sfsClient.isConnected()));
            this.sfsClient = null;
        }
    }

    public void disconnect() {
        LogUtil.v(TAG, "Disconnecting");
        // A client that exists but is not connected is kept, listeners included.
        if(this.sfsClient != null && this.sfsClient.isConnected()) {
            LogUtil.v(TAG, "Disconnect: Disconnecting client");
            this.sfsClient.removeAllEventListeners();
            this.sfsClient.disconnect();
            LogUtil.v(TAG, "Disconnect: Disconnected ? " + (!this.sfsClient.isConnected()));
            this.sfsClient = null;
        }
    }

    public void disconnectForTour() {
        LogUtil.v(TAG, "Disconnecting");
        // Listeners stay registered here. Setting lastHeartTime to now means a KeepConnection sent
        // within the next 10 seconds passes the heartbeat check.
        if(this.sfsClient.isConnected()) {
            LogUtil.v(TAG, "Disconnect: Disconnecting client");
            this.sfsClient.disconnect();
            this.lastHeartTime = System.currentTimeMillis();
            LogUtil.v(TAG, "Disconnect: Disconnected ? " + (!this.sfsClient.isConnected()));
            this.sfsClient = null;
        }
    }

    public void sendMsg(String extension_id, String cmdId, String data , boolean zip) {
        // A null request from the encoder is logged and nothing is sent.
        IRequest msg = this.sfsEncoder.encode(extension_id, cmdId, data, zip);
        if(msg == null) {
            LogUtil.e(TAG , "Encoder SmartFox Message Error");
            return;
        }
        // The match ignores case, so "keepconnection" also takes the heartbeat path.
        if(cmdId.equalsIgnoreCase("KeepConnection")) {
            // Example: a refresh at 50,000 ms and a heartbeat at 61,000 ms give a gap of 11,000,
            // so the connection is killed and this heartbeat is not sent. At 58,000 ms the gap is
            // 8,000, so the heartbeat is sent.
            long curtime = System.currentTimeMillis();
            // No heartbeat reply for over 10 seconds: drop the connection so it gets re-established
            if(curtime - this.lastHeartTime > 10000) {
                LogUtil.e(TAG , "SmartFox Remote Close Channel Error , Reconnecting");
                // Any exception from killConnection is swallowed, and the method returns without
                // sending either way.
                try{
                    this.sfsClient.killConnection();
                } catch (Exception e) {

                }
                return;
            }
            // Only heartbeats that pass the check update the adapter's sync time.
            this.sfsAdapter.setLastSyncTime(curtime);
        }
        if(this.sfsClient != null) {
            this.sfsClient.send(msg);
        }
    }

    public void setUserName(String userName) {
        this.sfsEncoder.setUserName(userName);
    }
    public void setZoneName(String zoneName){
        this.sfsEncoder.setZoneName(zoneName);
    }


    /**
     * Keeps the encoder's room in step with the room the getters below read.
     */
    public void setCurRoom(SFSRoom room) {
        this.curSfsRoom = room;
        this.sfsEncoder.setCurRoom(this.curSfsRoom);
    }

    public SFSRoom getCurRoom() {
        return this.curSfsRoom;
    }

    public String getCurSFSUser() {
        // Casts the client's own user to SFSUser. Concatenating with an empty string turns a null
        // result into the text "null".
        return "" + SFSDecoder.ToJsonString((SFSUser)this.sfsClient.getMySelf());
    }

    public User getCurSelf() {
        return this.sfsClient.getMySelf();
    }

    public boolean isConnected() {
        return (this.sfsClient != null && this.sfsClient.isConnected());
    }

    /**
     * Builds a JSON array by hand. No room or an empty user list gives "[]", and commas go only
     * between entries, so two users give "[u1,u2]".
     */
    public String getCurRoomUserList() {
        if(this.curSfsRoom == null) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<User> itr = this.curSfsRoom.getUserList().iterator();
        while(itr.hasNext()) {
            User user = itr.next();
            sb.append(SFSDecoder.ToJsonString((SFSUser)user));
            if(itr.hasNext()) {
                sb.append(",");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    public String getCurRoomJson() {
        return "" + SFSDecoder.ToJsonString(this.curSfsRoom);
    }

    /**
     * Call this on each heartbeat reply; sendMsg measures the 10-second gap from this time.
     */
    public void refreshHeartTime() {
        this.lastHeartTime = System.currentTimeMillis();
    }

}
