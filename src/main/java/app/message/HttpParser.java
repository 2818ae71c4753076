/*
 * Parses one HTTP message from a byte range and returns how many bytes it used. parse reads the
 * start line, then header lines up to the blank line, then a body of Content-Length bytes. Every
 * line goes through readLine, which strips and counts the CR LF. The start line sets isRequest
 * and, for responses, statusCode. Headers and body are kept in fields, so repeated parse calls on
 * one instance add to the same header map, and a later header with the same name replaces the
 * earlier one.
 */
package app.message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.net.error.NetworkException;
import app.net.error.ProtocolException;

public class HttpParser {
	
	/**
	 * Splits a start line into first token, second token and the rest; "HTTP/1.1 200 OK" gives
	 * "HTTP/1.1", "200" and "OK". A line of only two tokens does not match, because whitespace
	 * after the second token is required.
	 */
	private Pattern linePattern = Pattern.compile("(\\S+)\\s+(\\S+)\\s+(.*)");
    private Map<String, String> headers = new HashMap<String, String>();
    private byte[] body = new byte[0];
    
    private int statusCode;
    private boolean isRequest;
    
    /**
     * Each line is split at its first colon only, so "Host: a:80" keeps "a:80" as the value. The
     * count returned includes the two bytes of the closing blank line.
     */
    private int readHeaders(ByteArrayInputStream input) throws NetworkException, ProtocolException {
    	
    	int readlength = 0;
    	
    	StringBuffer sb = new StringBuffer();
    	
    	readlength += readLine(input, sb);
    	
    	while(sb.length() != 0){
    		
    		String[] ss = sb.toString().split(":", 2);
    		
    		if(ss.length != 2){
    			throw new ProtocolException("HTTP header format error(" + sb.toString() + ")");
    		}
    		
    		String key = ss[0].trim();
    		String value = ss[1].trim();
    		
    		putHeader(key, value);
    		
    		sb.setLength(0);
    		readlength += readLine(input, sb);
    		
    	}
    	
    	return readlength;
    	
    }
    
    /**
     * Every line must end in CR LF. A CR followed by another byte raises ProtocolException, as other
     * format errors do; input that ends before the line is complete raises NetworkException. Each
     * byte is decoded on its own.
     */
    private int readLine(ByteArrayInputStream input, StringBuffer sb) throws NetworkException, ProtocolException {
    	
    	// sb is cleared first, so it holds only the current line even when the caller reuses one
    	// buffer.
    	sb.setLength(0);
        
        byte[] bytes = new byte[1];
        
        int readLength = 0;
        
        try
        {
        	
        	while(input.read(bytes) != -1){		//read one byte
        		
        		// The count includes the CR and LF, so "Host: x\r\n" counts 9 while sb holds 7
        		// characters.
        		readLength++;
        		
        		if(bytes[0] == '\r'){
        			if (input.read(bytes) != -1) {		//read one byte
        				
        				readLength++;
        				
        				if(bytes[0] != '\n'){
        					throw new ProtocolException("HTTP Line finish format error");
        				}
        				
        				return readLength;
        			}else{
        				throw new NetworkException();
        			}
        		}else{
        			sb.append(new String(bytes, "UTF-8"));
        		}
        		
        	}
        	
        	throw new NetworkException();
        	
        }catch(IOException e){
        	
        	e.printStackTrace();
        	
        	throw new RuntimeException(e);
        	
        }
    	
    }
    
    private int readRequestLine(ByteArrayInputStream input) throws NetworkException, ProtocolException {
    	
    	int readlength = 0;
    	
    	StringBuffer sb = new StringBuffer();
    	
    	readlength += readLine(input, sb);
    	
    	Matcher matcher = linePattern.matcher(sb.toString());
    	if (matcher.matches())
        {
    		
    		// A first token starting with "HTTP" marks a response, and its second token must parse
    		// as an int, or NumberFormatException escapes unwrapped. Any other first token must be
    		// GET, POST, PUT or DELETE, in any letter case, to count as a request.
    		if (matcher.group(1).startsWith("HTTP")) {
    			isRequest = false;
    			matcher.group(1); 
    			statusCode = Integer.parseInt(matcher.group(2)); 
    		}else if(matcher.group(1).toUpperCase().equals("GET") || matcher.group(1).toUpperCase().equals("POST")||matcher.group(1).toUpperCase().equals("PUT") || matcher.group(1).toUpperCase().equals("DELETE")){
    			isRequest = true;
    			matcher.group(1); 
    			matcher.group(2); 
    		}else{
    			throw new ProtocolException("HTTP request line parse error(" + sb.toString() + ")");
    		}
    		
    		matcher.group(3); 
        }else{
        	throw new ProtocolException("HTTP request line parse error(" + sb.toString() + ")");
        }
    	
    	return readlength;
    	
    }
    
    public int parse(byte[] bytes, int offset, int length) throws NetworkException, ProtocolException {
    	
        // The stream covers only the given range, so available() below counts just the bytes left
        // in that range.
        ByteArrayInputStream input = new ByteArrayInputStream(bytes, offset, length);
        
        //read request line
        int readlength = 0;
        readlength += readRequestLine(input);
        readlength += readHeaders(input);
        
        // The lookup is exact and case-sensitive, so a header sent as "content-length" means no
        // body is read. When the header is absent or 0, body keeps its earlier value, which is an
        // empty array on a new parser.
        if(headers.containsKey("Content-Length") && Integer.parseInt(headers.get("Content-Length")) != 0){
        	
        	int bodylen = Integer.parseInt(headers.get("Content-Length"));
        	
        	// Too few remaining bytes means the message has not fully arrived. This is reported as
        	// NetworkException, as for a truncated line, and body is left unchanged.
        	if(input.available() < bodylen){
        		throw new NetworkException("HTTP Message Not Complete");
        	}
        	
        	body = new byte[bodylen];
        	
        	try {
				int byteread = input.read(body);
				if(byteread != bodylen){
					ProtocolException e = new ProtocolException("HTTP Message Read error");
					throw e;
				}
				readlength += byteread;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
        	
        }
            
        // Example: a 17-byte start line, then "Content-Length: 5\r\n" (19 bytes), then the 2-byte
        // blank line and 5 body bytes, returns 43. Any bytes after the body stay unread.
        return readlength;
        
    }

    public String getHeader(String key) {
        return headers.get(key);
    }

    public void putHeader(String key, String value) {
    	
        headers.put(key, value);
        
    }

    public byte[] getBody() {
        return body;
    }
    
    public int getStatusCode() {
    	return statusCode;
	}
    
    public boolean isRequest(){
    	return isRequest;
    }

}
