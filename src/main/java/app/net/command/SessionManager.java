/*
 * Process-wide registry that maps session ids to SocketClient instances and adds a blocking
 * send-and-wait on top of them. The map is guarded by its own monitor. Waiting happens on the
 * Response object, which the client's reader thread fills in and notifies when the matching reply
 * arrives.
 */
package app.net.command;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {
    private static SessionManager instance;
    private Map<Long,  SocketClient> sessions = new HashMap<Long, SocketClient>();

    /**
     * Lazily creates the single instance; the method lock stops two threads from each creating
     * one.
     */
    public static synchronized SessionManager getInstance(){
        if(instance ==null ){
            instance  = new SessionManager();
        }

        return instance;
    }

    /**
     * Registering the same id a second time replaces the earlier mapping.
     */
    public int register( Long sessionId, SocketClient client){
        synchronized ( sessions ) {
            sessions.put(sessionId, client);
        }
        return 0;
    }

    /**
     * Returns 0 once the request is sent, else -1 (no client for the id, or it is not connected);
     * callers learn the reply from response.status, which stays 408 when no reply arrives within
     * waitTime ms.
     */
    public int waitForResponse(Long sessionId, Response response, int waitTime){
        SocketClient client;
        synchronized ( sessions ) {
            client = sessions.get(sessionId);
        }
        if( client == null ){return -1;}
        // The response lock is held across both sending and waiting, so the reader thread, which
        // locks the same object to fill and notify it, cannot finish before wait starts. wait
        // releases the lock while it waits.
        synchronized ( response ){
            int status = client.sendRequest(response);
            if( status != 0){
                return status;
            }
            // With waitTime 0 the call returns at once, and status is not reset to 408.
            if( waitTime==0){
                return 0;
            }

            try {
                response.status = 408;  // 等待期间未收到回执则保持408。
                response.wait(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * close halts the client's threads and shuts down its executor before the entry is removed.
     */
    public  void  unregister(Long sessionId ){
        synchronized ( sessions  ) {
            SocketClient client = sessions.get(sessionId);
            if (client != null) {
                client.close();
                client.disconnect();
                sessions.remove(sessionId);
            }
        }
    }
}
