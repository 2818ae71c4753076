/*
 * Non-blocking socket client that keeps one connection open, sends queued text requests and
 * matches replies to waiting callers. A Connector thread connects and runs the selector loop, and
 * reconnects after a failure. A HeartbeatThread queues a heartbeat and prunes old pending requests
 * every 30 seconds. Callers put encoded buffers on writeQueue and wake the selector. The selector
 * thread writes those buffers, reads into readBuffer and parses complete messages. It hands
 * incoming requests to the listener on a one-thread executor, and copies each reply into the
 * pending Response with the same sequence, then notifies it. Call start once after construction;
 * close stops everything.
 */
package app.net.command;

import app.message.HttpParser;
import app.net.error.NetworkException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Socket的客户端，目前是基于JDK的SocketChannel实现。
 */

public class SocketClient extends ResponseParser {
    /**
     * Owns the connect-and-select cycle; halt ends selectLoop at its next select, within a second,
     * and then the thread.
     */
    public class Connector extends Thread {
        /**
         * Volatile so that a halt called from another thread is seen by both loops without further
         * locking.
         */
        private volatile boolean running = true;

        /**
         * Blocking connect with a 3000 ms timeout that returns false if opening or connecting
         * fails; selectLoop later switches the channel to non-blocking.
         */
        public boolean connect(){
            boolean success = true;
            try {
                // ESTABLISH CONNECTION
                channel = SocketChannel.open();
                channel.configureBlocking(true);
                channel.socket().connect(address, 3000);
            }catch (Exception e){
                e.printStackTrace();
                success = false;
                try{
                    channel.close();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            return success;
        }

        /**
         * Registers the channel with a new selector for connect and read, starts an asynchronous
         * connect if one is needed, then serves reads and writes until it is halted or fails.
         */
        public int selectLoop(){
             try {
                 if( channel == null ) {
                     // ESTABLISH CONNECTION
                     channel = SocketChannel.open();
                 }
                 // A channel must be non-blocking before it can be registered with a selector, or
                 // register throws.
                 channel.configureBlocking(false);

                 // CREATE SELECTOR
                 selector = Selector.open();
                 // ops mirrors the interest set, so OP_CONNECT and OP_WRITE can be added or
                 // dropped by registering again.
                 int ops = SelectionKey.OP_CONNECT | SelectionKey.OP_READ;
                 channel.register(selector, ops);
                 // A channel already connected by connect skips the asynchronous connect.
                 if (!channel.isConnected()) {
                     channel.connect(address);
                 }

                 while (running) {
                     // The one-second timeout lets a halt be noticed even when the link is idle;
                     // sendRequest and sendMessage call wakeup so select returns early.
                     selector.select(1000);
                     Iterator it = selector.selectedKeys().iterator();
                     int pendingCount = 0;
                     while( it.hasNext()) {
                         SelectionKey key = (SelectionKey) it.next();
                         // The selector never clears its selected-key set, so each key is removed
                         // here; otherwise it would be handled again on the next pass.
                         it.remove();
                              if (key.isConnectable()) {
                                 // let's have a look at the status of things ...
                                 SocketChannel channel = (SocketChannel) key.channel();

                                 try {
                                     if (channel.isConnectionPending()) {
                                         channel.finishConnect();
                                         // Once the channel is connected, OP_CONNECT is dropped so
                                         // the key is no longer selected for it.
                                         ops &=~ SelectionKey.OP_CONNECT;
                                         channel.register(selector, ops);
                                     }
                                 } catch (Exception e) {
                                     // A failed finishConnect tears the connection down and
                                     // returns, so run can retry.
                                     if (key != null) {
                                         key.cancel();
                                         channel.socket().close();
                                         channel.close();
                                         disconnect();
                                     }
                                     return -1;
                                 }
                             }
                             if (key.isReadable() ) {
                                 readChannel(key);
                             }
                             if( key.isWritable() ) {
                                 // Keeps the number of buffers still queued after one buffer is
                                 // written.
                                 pendingCount = writeChannel(key);
                             }

                             key.isAcceptable();
                             key.isValid();

                     }
                     // OP_WRITE stays set only while buffers wait. A connected socket is almost
                     // always writable, so leaving it set would wake select on every pass.
                     if( pendingCount>0  || pendingCount()>0){
                        if( (ops&SelectionKey.OP_WRITE)==0) {
                            ops = ops | SelectionKey.OP_WRITE;
                            channel.register(selector, ops);
                        }
                     }else{
                         if( (ops&SelectionKey.OP_WRITE)!=0) {
                         ops = ops & ~SelectionKey.OP_WRITE;
                         channel.register(selector, ops);
                        }
                     }
                 }
                 // Halted: the socket this loop used is closed.
                 disconnect();
             }catch (Exception e) {
                 e.printStackTrace();
                 try {
                     disconnect();
                 }catch ( Exception ee ){
                     ee.printStackTrace();
                 }
             }
            // The loop ends only on an error or a halt, so any return means it no longer runs.
            return -1;
        }

        public void  halt(){
            running = false;
        }

        /**
         * Each pass waits 1 s, runs selectLoop until it ends, then waits 5 s more, so a new
         * connection is tried about 6 s after the loop exits.
         */
        public void  run(){
            while( this.running ){
                try {
                    sleep(1000);
                    int status = selectLoop();
                    if( status <0 ) {
                        sleep(5000);  // 五秒钟以后再重试下。
}
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every 30 s drops at most one expired pending request and then queues a heartbeat. An
     * exception in either step is printed and the loop goes on.
     */
    public class HeartbeatThread extends  Thread {
        private boolean running = true;
        public void  halt(){
            running = false;
        }
        public void  run(){
            while( running  ){
                try{
                    Thread.sleep(30000);
                    removeExpired();  // 每30秒检查一次，清除一个超过10秒的请求。
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    sendMessage("heartbeat");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Encoded outgoing messages in FIFO order. The queue is locked on itself because callers add
     * to it from their own threads while the selector thread drains it.
     */
    private Queue<ByteBuffer> writeQueue= new LinkedList<>();
    private ResponseListener listener;
    /**
     * Holds bytes that were read but not yet parsed; between reads its position marks the end of
     * the kept data.
     */
    ByteBuffer readBuffer;

    private InetSocketAddress address;
    private SocketChannel channel;
    private Selector  selector;
    /**
     * Requests that were sent and still await a reply, looked up by sequence and guarded by their
     * own monitor.
     */
    private  List<Response > pendingRequests;
    private HeartbeatThread heartbeat;
    private Connector connector;
    private ExecutorService executor;

    /**
     * Host is stored via setHost and port via setPort. The executor has one thread and
     * a 1024-slot queue; tasks beyond that are rejected and dropped by callers. readBuffer starts
     * at 2 MB.
     */
    public SocketClient(Long timeOut, String host, int  port, ResponseListener listener) {
        setHost(host);
        setPort( port);
        address = new InetSocketAddress(getHost(), getPort());
        pendingRequests = new ArrayList<Response>();
        heartbeat = new HeartbeatThread();
        connector =  new Connector();
        this.listener = listener;
        readBuffer = ByteBuffer.allocate(1024 * 1024 * 2);
        executor = new ThreadPoolExecutor( 1,1,  timeOut ,TimeUnit.MILLISECONDS, new ArrayBlockingQueue(1024));
    }

    /**
     * Reads whatever is available, then takes complete messages off the front one at a time until
     * the parser can take no more.
     */
    private  void readChannel(SelectionKey handler){
        SocketChannel channel = (SocketChannel) handler.channel();
        try {
            int count = channel.read(readBuffer);
            if( count > 0 ){
                while( readBuffer.position()>0 ) {
                    HttpParser parser = new HttpParser();
                    // Flipping makes the kept bytes readable from index 0, which is where the
                    // parser starts in the backing array.
                    readBuffer.flip();
                    byte[] result = readBuffer.array();
                    int position = 0;
                    int length = readBuffer.remaining();
                    int parsedCount = 0;
                    try {
                        // On a NetworkException parsedCount stays 0 and the position stays 0, so
                        // compact keeps every byte for a later read.
                        parsedCount = parser.parse(result, position, length);
                        readBuffer.position(parsedCount);
                    }catch ( NetworkException e ){

                    }

                    // Example: with 150 bytes held and 100 parsed, compact moves the last 50 bytes
                    // to the front and leaves the position at 50, so the loop tries again.
                    readBuffer.compact();
                    // 直到不再读出来东西。
                    if( parsedCount<=0 ){
                        return;
                    }

                    Response response = new Response();
                    parse(response, parser);

                    // Incoming requests go to the listener, and anything else is treated as a
                    // reply to one of this client's requests. Heartbeat operations are ignored on
                    // both paths.
                    if( parser.isRequest() ){
                        if( (!response.operation.equals("heartbeat")) && (!response.operation.equals("cuHeartbeat")) && listener != null ) {
                            // With one executor thread and a FIFO queue, dispatches run in the
                            // order messages arrive.
                            try {
                                executor.execute(new DispatchTask(listener, response)); // 通过executor的线程去执行处理onResponse中的事务。
                            }catch ( RejectedExecutionException e){  //丢弃该任务。

                            }
                        }
                    }else{
                        if( (!response.operation.equals("heartbeat")) && (!response.operation.equals("cuHeartbeat")) ) {
                            Response request = findPending(response.sequence);
                            if( request != null ) {
                                // The reply's fields are copied into the caller's own Response
                                // under its lock. The HTTP status replaces the 408 set by
                                // waitForResponse, and notify then wakes that caller.
                                synchronized (request) {
                                    request.rawBody = response.rawBody;
                                    request.body = response.body;
                                    request.contentLength = response.contentLength;
                                    request.status = parser.getStatusCode();
                                    request.contentType = response.contentType;
                                    request.sessionId = response.sessionId;
                                    request.notify();
                                }
                                // The request is removed after the lock is released, so a later
                                // reply with the same sequence finds nothing.
                                removePending(request);
                            }
                        }
                    }
                }
                return;
            }else if (count < 0) {
                // At end of stream the key is cancelled and the code falls through to disconnect.
                handler.cancel();
            }else {
                // Zero bytes with space left means nothing arrived; zero bytes with a full buffer
                // means one message is larger than the buffer.
                if( readBuffer.remaining() != 0 ) {
                    return;
                }
                // Doubles the capacity while it is at most 16 MB: 2, 4, 8, 16, then 32 MB. A full
                // 32 MB buffer reaches disconnect.
                if( readBuffer.capacity()<=1024*1024*16  ){
                    ByteBuffer buffer = ByteBuffer.allocate (readBuffer.capacity()*2  );
                    readBuffer.flip();
                    buffer.put(readBuffer);
                    readBuffer = buffer;
                    return;
                }
                //If any server begets messages over 16M, we will close the socket which is delivering such messages.
            }
            disconnect();
        } catch (Exception e){
            e.printStackTrace();
            disconnect();
        }
    }

    /**
     * Writes at most one queued buffer per call, looping until all of it is sent, and returns how
     * many buffers remain. A write error is printed, and that buffer has already left the queue.
     */
    private int  writeChannel(SelectionKey handler){
        SocketChannel channel = (SocketChannel) handler.channel();
        synchronized ( writeQueue){
        if( writeQueue.size()>0){
            ByteBuffer data = writeQueue.poll();
            try{
                while( data.hasRemaining()) {
                    channel.write(data);
                }
            }catch ( Exception e ){
                e.printStackTrace();
            }
        }
        return writeQueue.size();

        }
    }

    /**
     * Encodes as UTF-8, while parse decodes replies as GBK.
     */
    public static ByteBuffer encode(String str) {
        try {
            return ByteBuffer.wrap(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Linear search that returns the earliest added request with that sequence, or null.
     */
    public Response  findPending(long sequence){
        synchronized ( pendingRequests ){
            for( Response request: pendingRequests){
                if( request.sequence == sequence ){
                    return request;
                }
            }
            return null;
        }
    }

    public void   addPending(Response response){
        synchronized ( pendingRequests ){
            pendingRequests.add(response);
        }
    }

    /**
     * Returns -1 when not connected. Otherwise it queues the heartbeat request text from
     * BaseParser and wakes the selector so it sets OP_WRITE again.
     */
    public int sendMessage(String message){
        if( channel == null || !channel.isConnected() ) {
            return -1;
        }
        ByteBuffer encodedMessage = encode(BaseParser.buildHeartbeatRequest() );
        synchronized ( writeQueue  ) {
            writeQueue.offer(encodedMessage);
        }
        if( selector !=null ) {
            try {
            selector.wakeup(); //把socket控制的线程pop出来。
            }catch (Exception e){

            }
        }
        return 0;
    }

    public void  removePending(Response response){
        synchronized ( pendingRequests ){
            pendingRequests.remove(response);
        }
    }

    /**
     * Adds the request to pendingRequests before queuing it, so a fast reply can already be
     * matched. Returns -1 without queuing when not connected.
     */
    public int sendRequest(Response response){
        if( channel == null || !channel.isConnected() ) {
            return -1;
        }
        addPending( response);
        ByteBuffer encodedMessage = encode(response.payload.toString() );  // 编码成byteBuffer
        synchronized ( writeQueue  ) {
            writeQueue.offer(encodedMessage);
        }
        if( selector !=null ) {
            try {
                selector.wakeup(); //把socket控制的线程pop出来。
            }catch (Exception e){

            }
        }
        return 0;
    }

    public void clearPending() {
        synchronized ( pendingRequests ) {
            pendingRequests.clear();
        }
    }

    /**
     * Age is measured from createdAt, which is set when the Response is constructed, not when it
     * is sent.
     */
    public  void  removeExpired(){
        synchronized ( pendingRequests) {
            Response expired = null;
            for (Response request : pendingRequests) {
                if (System.currentTimeMillis() - request.createdAt > 10000) {
                    expired = request;
                    break;
                }
            }
            if (expired != null) {
                pendingRequests.remove(expired);
            }
        }
    }

    /**
     * Closes the selector and channel, drops pending requests so any waiting caller wakes only at
     * its timeout with status 408, and empties readBuffer. It then dispatches a serverDisconnect
     * Response to the listener.
     */
    public int disconnect(){
        try {
            if (selector != null) {
                if ( selector.isOpen() ) {
                    selector.close();
                    selector = null;
                }
            }
            if (channel != null) {
                channel.socket().close();
                channel.close();
                channel = null;
            }

            clearPending();
            readBuffer.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if( listener != null ) {
            try {
                Response response = new Response();
                response.operation = "serverDisconnect";
                executor.execute(new DispatchTask(listener, response)); // 通过executor的线程去执行处理onResponse中的事务。
            }catch ( RejectedExecutionException e){  //丢弃该任务。

            }
        }
        return 0;
    }

    /**
     * Synchronous first connect; selectLoop reuses the connected channel.
     */
    public boolean tryConnect(){
        return connector.connect();
    }

    /**
     * Stops both thread loops first, then disconnects. The executor still runs queued dispatches,
     * including the serverDisconnect one, before it stops.
     */
    public void  close(){
        heartbeat.halt();
        connector.halt();
        disconnect();
        executor.shutdown();
    }

    /**
     * Number of buffers still waiting to be written.
     */
    public  int pendingCount(){
        synchronized (writeQueue){
            return  writeQueue.size();
        }
    }

    /**
     * Starts the connector, which connects on its own if tryConnect was not called, and the
     * heartbeat thread.
     */
    public  int start(){
        connector.start();
        heartbeat.start();
        return 0;
    }
}
