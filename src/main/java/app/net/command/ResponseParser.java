/*
 * Turns a parsed HTTP message into Response fields. The body is decoded as GBK, and sequence,
 * operation and session come from the Data_Param header, a run of key=value pairs each closed by
 * '&'. Missing or malformed pieces fall back to default values instead of throwing. Host and port
 * are only stored here for subclasses to read.
 */
package app.net.command;

import app.message.HttpParser;
import java.io.UnsupportedEncodingException;

/**
 * Holds SocketClient's host and port.
 */
public class ResponseParser {
    private  String host;
    private int port;

    /**
     * Returns -1 when the key is absent, when its value has no closing '&', or when the value is
     * not a whole number.
     */
    private long extractLong(String body, String key ){
        String v = extractValue(body, key);
        if(v == null) return -1;
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A missing or non-numeric Content-Length counts as 0, which makes parse skip the body.
     */
    private int parseLength(String clen){
        if(clen == null) return 0;
        try {
            return Integer.parseInt(clen);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Example: in "sequence=12&operation=login&", key "sequence" yields "12"; a last pair with no
     * trailing '&' yields null.
     */
    private String extractValue(String body, String key ){
        int index = body.indexOf(key);
        if(index==-1){
            return null;
        }
        int index2 = body.indexOf("=",index);
        int index3 = body.indexOf("&",index);
        if(index2==-1 || index3==-1 || index3 < index2){
            return null;
        }
        String v = body.substring(index2+1, index3  );
        return v;
    }

    public int parse(Response response, HttpParser message){
        String clen = message.getHeader("Content-Length");
        String dataParam = message.getHeader("Data_Param");

        int length = parseLength(clen);
        if(length != 0  ) {
            response.contentLength = length;
            try {
                response.rawBody = message.getBody();
                // rawBody keeps the bytes, and body holds the same bytes decoded as GBK.
                response.body = new String(message.getBody(), "GBK");
                response.contentType = message.getHeader("Content-Type");
                if(response.contentType==null){
                    response.contentType = "";
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                response.contentLength = 0;
                response.body="";
            }
        }else{
            response.contentLength = 0;
            response.body="";
        }

        // Without Data_Param the reply cannot be matched to a pending request: sequence is -1,
        // operation is "unknown", and sessionId is left unchanged.
        if( dataParam == null || dataParam.length() == 0 ){
            response.sequence = -1;
            response.operation = "unknown";
        }else{
            response.sequence = extractLong( dataParam,"sequence" ) ;
            response.operation = extractValue(dataParam, "operation");
            if( response.operation == null ){
                response.operation = "unknown";
            }
            response.sessionId = extractLong(dataParam, "session");
        }

        // Always returns 0, so failures show only in the Response fields.
        return 0;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
