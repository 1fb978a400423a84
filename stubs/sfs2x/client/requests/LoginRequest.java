/*
 * Stand-in for the SmartFox 2X client API (not served by any registry here; a small replacement
 * written from the project's callers). Logs in to a zone.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginRequest implements IRequest {
    private final ISFSObject message = new SFSObject();

    public LoginRequest(String userName, String password, String zoneName) {
        message.putUtfString("c", "login");
        message.putUtfString("user", userName);
        message.putUtfString("pass", password);
        message.putUtfString("zone", zoneName);
    }

    public ISFSObject getMessage() {
        return message;
    }
}
