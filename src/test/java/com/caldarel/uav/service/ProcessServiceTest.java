package com.caldarel.uav.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.caldarel.uav.ISydMavlinkPackageInterface;
import com.caldarel.uav.model.StatusMessage;
import com.caldarel.uav.tools.UsbRadio;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.MavCmd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import vehicle.Vehicle;

/**
 * An outside client binds the process service, asks its IRemoteManager for IUavInterface and registers its
 * callback; the vehicle is behind a USB serial radio.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbRadio.Manager.class)
public class ProcessServiceTest {

    /** The client's callback, as its own AIDL stub receives it: a presence flag, then the StatusMessage. */
    private static class Client extends Binder {
        /**
         * Filled by the thread that delivers the callback and drained by the test thread, so a
         * blocking queue lets the test wait with a timeout.
         */
        final BlockingQueue<StatusMessage> messages = new LinkedBlockingQueue<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only transaction 1, the first call code, is the send callback; any other code goes
            // to Binder's default handling.
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.caldarel.uav.ISydMavlinkPackageInterface");
            // This is the presence flag; a zero would mean a null StatusMessage, which this test
            // counts as a failure.
            assertTrue(data.readInt() != 0);
            messages.add(StatusMessage.CREATOR.createFromParcel(data));
            // Lets the calling side's readException find a normal reply with no exception in it.
            reply.writeNoException();
            return true;
        }
    }

    private static final String UAV = "com.caldarel.uav.IUavInterface";

    private final Application context = RuntimeEnvironment.getApplication();
    private final Vehicle vehicle = new Vehicle();
    /**
     * Built during field initialisation, so each test instance starts with the
     * UsbConnectionManager singleton and the list of opened connections reset.
     */
    private final UsbRadio usbRadio = new UsbRadio(context);
    private UsbDevice radio;
    /**
     * Null whenever no service is live, which stop() relies on to avoid destroying it a second
     * time.
     */
    private ServiceController<SydProcessService> service;

    @After
    public void stop() {
        // unplugged: the service closes its serial port
        usbRadio.unplug();
        // The test destroys the service itself and clears this field, so this destroy covers a
        // test that failed before reaching that point.
        if (service != null) {
            service.destroy();
        }
        // Runs after the service is gone and also puts back the UsbConnectionManager singleton
        // that the radio's constructor cleared.
        usbRadio.close();
        vehicle.close();
    }

    /** One call on a binder as the client's proxy makes it; the reply, positioned after its exception header. */
    private static Parcel call(IBinder binder, String descriptor, int code, Consumer<Parcel> arguments) throws RemoteException {
        // Flags 0 make the transaction synchronous, so the reply is complete when transact
        // returns. readException rethrows any exception the service wrote and leaves the reply at
        // the first result value. Only data is recycled here, because the caller still reads from
        // the reply.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        arguments.accept(data);
        assertTrue(binder.transact(code, data, reply, 0));
        reply.readException();
        data.recycle();
        return reply;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for at most 5 s. The final assert evaluates the condition once more,
        // so a condition that turns true at the deadline still passes.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void boundClientReceivesTheArmedVehiclesHeartbeatUntilItUnregisters() throws Exception {
        // Attached before the service is created, so that its start finds the radio and asks for
        // permission to use it.
        radio = usbRadio.attach();
        Intent intent = new Intent().setClassName(context, SydProcessService.class.getName());
        // An outside client can bind only an exported service, so the manifest entry is checked
        // first.
        assertTrue(context.getPackageManager().resolveService(intent, 0).serviceInfo.exported);
        // the system starts the service for the bind and hands on the binder it returns
        service = Robolectric.buildService(SydProcessService.class, intent).create();
        // The binder that onBind returned is registered for this intent, so later bindService
        // calls hand it to onServiceConnected.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.get().onBind(intent));

        // the service has asked for the radio; the user grants it
        PendingIntent asked = PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // With FLAG_NO_CREATE the lookup returns null unless a matching broadcast was already
        // created, so a non-null result proves the service asked for permission.
        assertNotNull(asked);
        // FLAG_MUTABLE lets the extras given here be filled into the broadcast, as the system does
        // when the user answers.
        asked.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, radio)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Delivers the permission broadcast to the service's receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !UsbRadio.Manager.opened.isEmpty());
        // The first connection the shadow manager recorded is the service's serial link.
        UsbDeviceConnection serial = UsbRadio.Manager.opened.get(0);
        // the service has opened its serial port: the connection reads bulk-in
        waitFor(() -> ReflectionHelpers.getField(shadowOf(serial), "dataListener") != null);
        // The vehicle reads what the service writes from the raw outgoing stream. It answers
        // through toApp, which flushes so that the service's pending read wakes promptly.
        vehicle.serve(shadowOf(serial).getOutgoingDataStream(), UsbRadio.toApp(serial));

        // another ground station arms the vehicle
        try (Socket station = new Socket(InetAddress.getLoopbackAddress(), vehicle.listenTcp(0))) {
            // listenTcp(0) takes any free port and returns it for the socket. Under MAVLink's
            // COMMAND_LONG, param1 set to 1 on MAV_CMD_COMPONENT_ARM_DISARM requests arming, and
            // send2 frames the command as MAVLink 2.
            MavlinkConnection.create(station.getInputStream(), station.getOutputStream()).send2(255, 0,
                    CommandLong.builder().targetSystem(Vehicle.SYSTEM_ID).command(MavCmd.MAV_CMD_COMPONENT_ARM_DISARM)
                            .param1(1).build());
            // The station socket closes only after the vehicle reports that it is armed, so an
            // early close cannot cut the command off.
            waitFor(vehicle::isArmed);
        }

        // the client binds, finds IUavInterface through IRemoteManager and registers two callbacks
        BlockingQueue<IBinder> bound = new LinkedBlockingQueue<>();
        // The connection callback is posted to the main looper, hence the idle that follows.
        assertTrue(context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound.add(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE));
        shadowOf(Looper.getMainLooper()).idle();
        // poll is used without a timeout because the looper idle has already run
        // onServiceConnected, so an empty queue means the bind failed.
        IBinder manager = bound.poll();
        assertNotNull(manager);
        // Transaction 1 on IRemoteManager takes an interface name and returns that interface's
        // binder.
        IBinder uav = call(manager, "com.caldarel.uav.IRemoteManager", 1, data -> data.writeString("IUavInterface"))
                .readStrongBinder();
        assertNotNull(uav);
        Client kept = new Client();
        Client dropped = new Client();
        // Transaction 3 registers a callback binder; both remote-style clients use the same code.
        call(uav, UAV, 3, data -> data.writeStrongBinder(kept));
        call(uav, UAV, 3, data -> data.writeStrongBinder(dropped));
        // a client in this process registers its generated stub
        BlockingQueue<StatusMessage> local = new LinkedBlockingQueue<>();
        // Unlike kept and dropped, this callback is a generated stub object created in this
        // process, and the test checks that it receives messages as well.
        call(uav, UAV, 3, data -> data.writeStrongBinder(new ISydMavlinkPackageInterface.MavlinkPackageStub() {
            @Override
            public void send(StatusMessage message) {
                local.add(message);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        }));
        // Waits up to 10 s for the first message, which shows the registered callbacks are being
        // fed.
        assertNotNull(local.poll(10, TimeUnit.SECONDS));

        // a USB stick is pulled out: the radio's session goes on
        UsbRadio.stickPulledOut(context);
        // Cleared after the detach, so the message polled next arrived after the stick was pulled
        // and shows that the session survived.
        kept.messages.clear();

        StatusMessage message = kept.messages.poll(10, TimeUnit.SECONDS);
        assertNotNull(message);
        String text = message.toString();
        // The vehicle's SYSTEM_ID and COMPONENT_ID fill the first two fields of the message's
        // string form, the text is empty and connected is true.
        assertTrue(text, text.startsWith("StatusMessage{status=" + Vehicle.SYSTEM_ID + ", altitude=" + Vehicle.COMPONENT_ID + ", "));
        assertTrue(text, text.endsWith(", text='', connected=true}"));
        // The second callback still receives messages before it is unregistered.
        assertNotNull(dropped.messages.poll(10, TimeUnit.SECONDS));

        // unregistered, the second callback hears no more heartbeats while the first still does
        call(uav, UAV, 2, data -> data.writeStrongBinder(dropped));
        // Code 2 unregisters a callback binder. Clearing both queues after it discards anything
        // delivered before or during the unregister, so only later messages count.
        dropped.messages.clear();
        kept.messages.clear();
        assertNotNull(kept.messages.poll(10, TimeUnit.SECONDS));
        // Two fresh messages reaching kept give the service time to have sent one to dropped as
        // well, had dropped still been registered.
        assertNotNull(kept.messages.poll(10, TimeUnit.SECONDS));
        assertTrue(dropped.messages.isEmpty());

        // the service stops with the session open: its serial port is closed
        service.destroy();
        // Cleared so that stop() does not destroy the service a second time.
        service = null;
        // The listener going back to null shows that the destroyed service closed its serial
        // connection.
        waitFor(() -> ReflectionHelpers.getField(shadowOf(serial), "dataListener") == null);
    }
}
