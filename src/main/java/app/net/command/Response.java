/*
 * Holds one outgoing request and, once a reply arrives, the reply's fields. The constructor sets
 * status 200 and sequence 0, and stamps createdAt, which SocketClient uses to age pending entries.
 */
package app.net.command;

import app.message.RequestPacket;

public class Response {
    public long sequence;
    public long contentLength;
    public String operation;
    public RequestPacket payload;
    public byte[] rawBody;   //有的是字节流。
    public long sessionId;
    public String body;
    public long createdAt;
    public int status ;
    public String contentType;

    public Response(){
        operation = "";
        payload = new RequestPacket();
        body="";
        createdAt = System.currentTimeMillis();
        sequence = 0;
        status = 200;
        contentType = "";
    }
}
