/*
 * Keeps an RFCOMM link to one heart-rate sensor on its own thread and decodes its binary packets.
 * run calls connect every two seconds until a socket connects, then reads packets with parseData
 * until an IOException, closes the link, waits three seconds and starts over. cancel ends this
 * from another thread. Results go out as Handler messages, and the latest heart rate is kept for
 * getLastBPMReading.
 */
package com.elvalio.kit.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.development.DeviceConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothConnection extends Thread
{
	private static final String TAG = "BluetoothConnection";

	/**
	 * Service UUID for the service-record socket calls; the reflection path connects on channel 1
	 * instead.
	 */
	private final UUID RFCOMM_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	private BluetoothAdapter mBta = null;
	private BluetoothSocket mSocket = null;
	private Handler mHandler = null;
	private volatile boolean cancelled = false;

	/**
	 * The largest payload read is ilen - 3 = 13 bytes, which fits in these 16.
	 */
	private byte[] buffer = new byte[16];

	/**
	 * Parse state is kept in fields; good_packet is cleared on each call and set only when a 0xFE
	 * header with a valid length pair is read.
	 */
	private int start, ilen, ilen_compl, check, good_packet = 0, bincounter, stabin, hrbin;
	/**
	 * Counts consecutive packets with the contact bit clear; any packet with it set resets it to
	 * 0.
	 */
	private int badctr = 0;
	
	private BufferedInputStream mmBufferedStream;
	private BluetoothDevice mBtDev;
	private int mState;
	/**
	 * Written by the connection thread and read from other threads; -1 means the latest packet had
	 * a contact problem.
	 */
	private volatile int lastReading;
	
	private Context context;
	
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_CONNECTION_FAILED = 3;
	public static final int STATE_CONNECTION_LOST = 4;
	
	/**
	 * Handler message what codes; battery levels take 0 to 3 and events 4 to 6, so the codes never
	 * overlap.
	 */
	public static final int BATTERY_LVL_DEAD = 0;
	public static final int BATTERY_LVL_WEAK = 1;
	public static final int BATTERY_LVL_NORMAL = 2;
	public static final int BATTERY_LVL_FULL = 3;
	
	public static final int CONNECTED = 4;
	public static final int DISCONNECTED = 5;
	
	public static final int RECEIVED_READING = 6;
	
	
	public int getLastBPMReading() {
		DebugLog.i(TAG, "getLastBPMReading() called");
		return lastReading;
	}
		
	public BluetoothConnection(Context c, BluetoothDevice device, Handler handler) {
		context = c.getApplicationContext();
		mState = STATE_NONE;
		mBta = BluetoothAdapter.getDefaultAdapter();
		mBtDev = device;
		mHandler = handler;
	}

	@TargetApi(10) 
	void connect()
	{
		DebugLog.i(TAG, "connect()");
		
		if(mBtDev != null)
		{
			BluetoothSocket tmp = null;
			
			DeviceConfig config = DeviceConfig.getInstance(context);
			// Config chooses between a reflective createRfcommSocket on channel 1 and the public
			// service-record calls.
			boolean reflection = config.usePolarWearlinkReflectionConnectCall();
			
			if(reflection)
			{
				try
				{
					DebugLog.i(TAG, "createRfcommSocket using Reflection API()");
					Method m = mBtDev.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
					tmp = (BluetoothSocket) m.invoke(mBtDev, 1);
				}
				catch(Exception e)
				{
					DebugLog.e(TAG, "reflection exception: " + e);
				}
			}
			else
			{
				try
				{
					if(android.os.Build.VERSION.SDK_INT >= 10)
					{
						DebugLog.i(TAG, "createInsecureRfcommSocketToServiceRecord()");
						tmp = mBtDev.createInsecureRfcommSocketToServiceRecord(RFCOMM_UUID);
					}
					else
					{
						DebugLog.i(TAG, "createRfcommSocketToServiceRecord()");
						tmp = mBtDev.createRfcommSocketToServiceRecord(RFCOMM_UUID);
					}
				}
				catch(IOException e)
				{
					DebugLog.e(TAG, "IOException: createRfcommSocket");
				}
			}
			
			mSocket = tmp;

			// Discovery is cancelled before the blocking connect, since a running discovery slows
			// connection setup.
			mBta.cancelDiscovery();

			// A null socket is turned into an IOException so failed socket creation takes the same
			// path as a failed connect: the socket is closed and nulled, and run retries.
			try {
				// This is a blocking call and will only return on a
				// successful connection or an exception
				if(mSocket == null) { throw new IOException(); }
				DebugLog.i(TAG, "connect(): blocking call");
				mSocket.connect();
			} catch (IOException connE) {
				DebugLog.e(TAG, "connectException: " + connE);
				shutdownConnection();
				setConnectionState(STATE_CONNECTION_FAILED);
			}
		}
	}

	@TargetApi(10)
	public void run()
	{
		DebugLog.i(TAG, "run()");
		setName("BluetoothConnection");
		mSocket = null;
		
		setConnectionState(STATE_CONNECTING);
		
		while(!cancelled)
		{
			if(Thread.interrupted()) { break; }

			while(!cancelled && mSocket == null)
			{
				connect();
				
				// An interrupt only cuts this pause short; cancelled is checked again before the
				// next attempt.
				try { sleep(2000); } catch (InterruptedException e) {}
			}
			
			if(cancelled) { break; }
			
			setConnectionState(STATE_CONNECTED);
			
			DebugLog.i(TAG, "Connected");
			
			mHandler.obtainMessage(CONNECTED).sendToTarget();
			
			// If getInputStream fails, tmpIn stays null and the wrapper holds null; the first read
			// throws NullPointerException, which parseData turns into an IOException, so the link
			// is treated as lost.
			InputStream tmpIn = null;

			try {
				tmpIn = mSocket.getInputStream();

			} catch (IOException e)
			{
				DebugLog.e(TAG, "IOException on getInputStream: " + e);
			}
			
			synchronized(this)
			{
				// Set under this object's lock, the same lock shutdownConnection holds when it
				// closes and clears the stream.
				mmBufferedStream = new BufferedInputStream(tmpIn);
			}
			
			// This loop usually ends through an IOException; cancel closes the stream, which makes
			// a blocking read fail.
			while(!Thread.interrupted())
			{
				try
				{
					parseData();
				}
				catch(IOException e)
				{
					DebugLog.e(TAG, "Connection Lost: " + e);
					setConnectionState(STATE_CONNECTION_LOST);
					mHandler.obtainMessage(DISCONNECTED).sendToTarget();
					break;
				}
			}
			
			shutdownConnection();
			
			try { sleep(3000); } catch (InterruptedException e) {}
		}
		
		DebugLog.i(TAG, "THREAD ENDING");
	}

	private synchronized void shutdownConnection()
	{
		try
		{
			if(mmBufferedStream != null)
			{
				mmBufferedStream.close();
				mmBufferedStream = null;
			}

			if(mSocket != null && mSocket.getOutputStream() != null)
			{
				mSocket.getOutputStream().close();
			}

			if(mSocket != null) { mSocket.close(); mSocket = null; }
		} catch (IOException e)
		{
			DebugLog.e(TAG, "Shutdown: IOException: " + e);
		}		
	}

	private void parseData() throws IOException
	{
		DebugLog.i(TAG, "reading first byte");
		try
		{
			// One byte is read per call, and bytes other than 0xFE are dropped, so the reader
			// falls back into step at the next header.
			start = mmBufferedStream.read();
		}
		catch(NullPointerException npe)
		{
			DebugLog.e(TAG, "Error Reading Buffered Stream: " + npe);
			throw new IOException("Null Stream");
		}
		
		DebugLog.i(TAG, "byte read");
		good_packet = 0;
		
		if(start == 254) // searching for 0xFE
		{
			DebugLog.i(TAG, "Good Start to packet");
			try
			{
				mmBufferedStream.read(buffer, 0, 2);
			}
			catch(NullPointerException npe)
			{
				DebugLog.e(TAG, "Error Reading Buffered Stream: " + npe);
				throw new IOException("Null Stream");
			}
			// Example: a length byte of 15 gives check 240, so the next byte must be 0xF0; lengths
			// outside 8 to 16 are rejected.
			ilen = buffer[0];
			ilen_compl = buffer[1] & 0xff;
			check = 255 - ilen;

			if(ilen > 7 && ilen < 17 && ilen_compl == check)
			{
				good_packet = 1;
				DebugLog.i(TAG, "good packet");
			}
			else
			{
				good_packet = 0;
				DebugLog.i(TAG, "not good packet");
			}
		}

		if(good_packet == 1) // length byte and its complement matched
		{
			try
			{
				mmBufferedStream.read(buffer, 0, ilen - 3);
			}
			catch(NullPointerException npe)
			{
				DebugLog.e(TAG, "Error Reading Buffered Stream: " + npe);
				throw new IOException("Null Stream");
			}
			bincounter = buffer[0];
			stabin = buffer[1];
			hrbin = buffer[2];

			// When bit 0x10 of the status byte is clear, badctr grows; at 5 the IOException makes
			// run drop the link and reconnect.
			if((stabin & 0x10) == 0)
			{
				badctr++;
				DebugLog.i(TAG, "contact lost detected!");
			}
			else
			{
				badctr = 0;
			}

			if(badctr > 4)
			{
				DebugLog.i(TAG, "5th contact lost bit detected!, (badctr > 4)");
				DebugLog.i(TAG, "Shutting Down Connection");
				throw new IOException("5th contact lost bit detected!");
			}
			
			// Bits 0x60 form a two-bit battery level; 96, 64, 32 and 0 map to full, normal, weak
			// and dead, so exactly one battery message goes out per good packet.
			if((stabin & 0x60) == 96) 
			{
				DebugLog.i(TAG, "full battery");
				mHandler.obtainMessage(BATTERY_LVL_FULL).sendToTarget();
			}
			
			if((stabin & 0x60) == 64) 
			{
				DebugLog.i(TAG, "normal battery 2.78-2.9 V");
				mHandler.obtainMessage(BATTERY_LVL_NORMAL).sendToTarget();
			}
			
			if((stabin & 0x60) == 32) 
			{
				DebugLog.i(TAG, "weak battery 2.7-2.78 V");
				mHandler.obtainMessage(BATTERY_LVL_WEAK).sendToTarget();
			}
			
			if((stabin & 0x60) == 0) 
			{
				DebugLog.i(TAG, "battery dead!");
				mHandler.obtainMessage(BATTERY_LVL_DEAD).sendToTarget();
			}

			DebugLog.i(TAG, "# Packets Read: " + bincounter);
			
			if(badctr > 0)
			{
				DebugLog.i(TAG, "BAD HEART RATE READING");
				lastReading = -1;
			}
			else
			{
				// The heart-rate byte is read unsigned, e.g. signed -110 becomes 146;
				// RECEIVED_READING is sent only while badctr is 0.
				DebugLog.i(TAG, "HEART RATE = " + (hrbin & 0xff));
				lastReading = hrbin & 0xff;
				mHandler.obtainMessage(RECEIVED_READING).sendToTarget();
			}
		}
	}

	public void cancel()
	{
		DebugLog.i(TAG, "Cancel()");
		
		// The flag stops both loops in run, the interrupt cuts short any sleep, and closing the
		// socket unblocks a pending read or connect.
		cancelled = true;
		interrupt();
		setConnectionState(STATE_NONE);
		shutdownConnection();
	}
	
	private synchronized void setConnectionState(int state)
	{
		mState = state;
	}
	
	public synchronized int getConnectionState()
	{
		return mState;
	}
}
