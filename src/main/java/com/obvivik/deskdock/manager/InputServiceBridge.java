/*
 * Connects the input side of the app to two local endpoints: a TCP client for a system service on
 * port 39344 and an IME connector. It creates a ScreenController and a KeyEventRouter and passes
 * itself to both, so they can send packets back through sendServiceMessage and sendImeMessage.
 * Pointer, mouse, key and drop events are handed on to those two helpers. connect waits up to 20
 * seconds for the service before it starts the IME, and disconnect closes both endpoints and
 * releases the helpers.
 */
package com.obvivik.deskdock.manager;

import android.content.Context;

import com.obvivik.deskdock.drop.FileEntryList;
import com.obvivik.deskdock.helpers.AppInfo;
import com.obvivik.deskdock.helpers.Logger;
import com.obvivik.deskdock.helpers.MetaState;
import com.obvivik.deskdock.helpers.TimeoutTimer;
import com.obvivik.deskdock.ime.ImeConnector;
import com.obvivik.deskdock.input.InputPacket;
import com.obvivik.deskdock.input.MousePacket;
import com.obvivik.deskdock.input.StatePacket;
import com.obvivik.deskdock.transport.Packet;
import com.obvivik.deskdock.transport.TcpTransporter;
import com.obvivik.deskdock.transport.ValuePacket;

public class InputServiceBridge {
	private Context context;
	private TcpTransporter serviceClient;
	private ImeConnector imeClient;
    private ScreenController screenController;
    private KeyEventRouter keyEventRouter;

	/**
	 * Sends ValuePacket(1) to the service only when the pro app is installed; otherwise it sends
	 * nothing.
	 */
	private void sendLicenseStatus()
    {
        if(AppInfo.isProInstalled(context)) {
            sendServiceMessage(new ValuePacket(1));
        }
    }

	public boolean cancelDrop()
    {
        return screenController.cancelDrop();
    }

	public InputServiceBridge(Context context)
	{
		this.context = context;

		serviceClient = new TcpTransporter(39344);
		imeClient = new ImeConnector(context);
        screenController = new ScreenController(context, this);
        keyEventRouter = new KeyEventRouter(context, this);
	}

    public void startIme()
    {
        imeClient.start();
    }

    /**
     * Retries the connection every 100 ms. It returns false after 20 seconds, when the thread is
     * interrupted, or when the sleep is interrupted.
     */
    public boolean waitForService()
	{
		final TimeoutTimer timeout = new TimeoutTimer(20000);
		while(serviceClient != null && !serviceClient.connect(false, false))
		{
			if(timeout.isTimedOut() || Thread.currentThread().isInterrupted())
			{
				return false;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return false;
			}
		}

		if(serviceClient == null)
		{
			Logger.logObject(this, "Connection to service cancelled");
		}

		return serviceClient != null;
	}

	public MetaState getKeyboardState()
    {
        return keyEventRouter.getKeyboardState();
    }

    public void sendPointerEvent(StatePacket event)
    {
        screenController.handleScreenMode(event);
    }

    public void routeKeyEvent(InputPacket event)
    {
        keyEventRouter.handleEvent(event);
    }

    public void sendMouseEvent(MousePacket event)
    {
        screenController.handleMessage(event);
    }

    /**
     * Returns true only when the IME accepts the bytes. On any failure it also sends the licence
     * status to the service before returning false.
     */
    public boolean sendImeMessage(Packet event)
	{
		if(imeClient != null)
		{
			if(imeClient.send(event.toBytes()))
				return true;
			else {
				Logger.logObject(this, "Could not send to IME");
			}
		}
		else {
			Logger.logObject(this, "Don't have IME connection");
		}

		sendLicenseStatus();
        return false;
	}

    /**
     * Logs and returns false when there is no client or the send fails; nothing is kept for a
     * retry.
     */
    public boolean sendServiceMessage(Packet packet)
	{
		if(serviceClient != null)
		{
			if(serviceClient.sendBytes(packet.toBytes()))
				return true;
			else
				Logger.logObject(this, "Error sending to service");

		}
		else
		{
			Logger.logObject(this, "Service is null");
		}


		return false;
	}

	public void sendDrop(FileEntryList entries)
    {
        screenController.startDrag(entries);
    }

    public void setPointerSize(float size)
    {
        screenController.setPointerSize(size);
    }

    /**
     * The IME starts only after the service is reachable, so a timeout returns false with the IME
     * never started.
     */
    public boolean connect()
    {
        if(!waitForService())
            return false;

        Logger.logObject(this, "Connected to system service");

        startIme();

        return true;
    }

    public void disconnect()
    {
        if(serviceClient != null)
            serviceClient.close();

        if(imeClient != null)
            imeClient.stop();

        if(screenController != null)
            screenController.destroy();

        if(keyEventRouter != null)
            keyEventRouter.release();
    }
}
