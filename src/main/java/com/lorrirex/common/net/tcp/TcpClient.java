/*
 * Wraps a single Socket created in the constructor: connect it once, exchange bytes through its
 * streams, then close it. The mClosed flag is set by close and checked first by every operation,
 * so a closed client refuses further use even if the socket state lags behind. connect rejects a
 * socket that is already connected, and a closed socket cannot be reopened, so a new TcpClient is
 * needed to reconnect. receive reads until the peer ends the stream and delivers data to a
 * callback either chunk by chunk or as one accumulated array.
 */
package com.lorrirex.common.net.tcp;

import com.lorrirex.common.core.Action;
import com.lorrirex.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * <p>Tcp客户端。</p>
 * 
 */
public class TcpClient {
	
	private static final String TAG = "TcpClient";
	
	private static final int DEFAULT_SO_TIMEOUT = 20000;
	private static final int DEFAULT_CONNECT_TIMEOUT = 20000;
	/**
	 * Requested as the socket receive buffer size, and also the read buffer size when receive
	 * accumulates a whole message.
	 */
	private static final int RECV_BUFFER_SIZE = 8192;
	
	private SocketAddress mAddress;
	private final Socket mSocket;
	private int mSoTimeout = 0;
	private int mConnectTimeout = 0;
	
	/**
	 * connect locks on this object instead of the instance monitor, so close() and the other
	 * synchronized methods can still run while a connect is blocked.
	 */
	private final Object mConnectLock = new Object();
	
	/**
	 * Volatile because send, receive and connect read it without holding the instance lock.
	 */
	private volatile boolean mClosed = false;
	
	/**
	 * 以指定的地址、端口和默认超时时间来创建一个Tcp客户端。
	 * 
	 * @param host 地址
	 * @param port 端口号
	 */
	public TcpClient(String host, int port) {
		this(host, port, DEFAULT_SO_TIMEOUT, DEFAULT_CONNECT_TIMEOUT);
	}
	
	/**
	 * 以指定的地址、端口和读取超时时间来创建一个Tcp客户端，连接超时时间默认。
	 * 
	 * @param host 地址
	 * @param port 端口号
	 * @param soTimeout 读取超时时间(ms)
	 */
	public TcpClient(String host, int port, int soTimeout) {
		this(host, port, soTimeout, DEFAULT_CONNECT_TIMEOUT);
	}
	
	/**
	 * 以指定的地址、端口、读取超时时间和连接超时时间来创建一个Tcp客户端。
	 * 
	 * @param host 地址
	 * @param port 端口号
	 * @param soTimeout 读取超时时间(ms)
	 * @param connectTimeout 连接超时时间(ms)
	 */
	public TcpClient(String host, int port, int soTimeout, int connectTimeout) {
		if(soTimeout < 0) {
			throw new IllegalArgumentException("soTimeout < 0");
		}
		if(connectTimeout < 0) {
			throw new IllegalArgumentException("connectTimeout < 0");
		}
		// The host name is resolved here; if resolution fails, the address stays unresolved and
		// connect fails later.
		mAddress = new InetSocketAddress(host, port);
		mSoTimeout = soTimeout;
		mConnectTimeout = connectTimeout;
		// Created unconnected, and the only socket this client ever uses.
		mSocket = new Socket();
	}
	
	public synchronized void close() {
		// The flag is set before the socket is closed, so other threads treat the client as closed
		// even if close throws.
		mClosed = true;
		if(!mSocket.isClosed()) {
			try {
				mSocket.close();
			} catch(IOException e) {
				Logger.v(TAG, "", e);
			}
		}
	}
	
	public void connect() throws IOException {
		if(mClosed) {
			throw new SocketException("TcpClient is closed.");
		}
		if(mSocket.isConnected()) {
			throw new SocketException("TcpClient is connected.");
		}
		// Both settings are applied before connecting so that they take effect on the new
		// connection.
		mSocket.setSoTimeout(mSoTimeout);
		mSocket.setReceiveBufferSize(RECV_BUFFER_SIZE);
		synchronized(mConnectLock) {
			mSocket.connect(mAddress, mConnectTimeout);
		}
	}
	
	public synchronized InputStream getInputStream() throws IOException {
		if(mClosed) {
			throw new SocketException("TcpClient is closed.");
		}
		return mSocket.getInputStream();
	}
	
	public synchronized OutputStream getOutputStream() throws IOException {
		if(mClosed) {
			throw new SocketException("TcpClient is closed.");
		}
		return mSocket.getOutputStream();
	}
	
	public synchronized boolean isClosed() {
		if(mClosed) {
			return true;
		}
		return mSocket.isClosed();
	}
	
	public synchronized boolean isConnected() {
		if(mClosed) {
			return false;
		}
		return mSocket.isConnected();
	}
	
	/**
	 * 接收数据。
	 * 
	 * @param blockSize 块大小(0则进行缓存，直到接收完成后，一次性回调)
	 * @param callback 回调函数(回调参数为接收到的数据)
	 * @throws IOException 
	 */
	public void receive(int blockSize, Action.One<byte[]> callback) throws IOException {
		if(mClosed) {
			throw new SocketException("Socket is closed.");
		}
		if(blockSize < 0) {
			throw new IllegalArgumentException("blockSize < 0");
		}
		if(callback == null) {
			throw new IllegalArgumentException("callback is null");
		}
		
		InputStream isocketInputStream = mSocket.getInputStream();
		
		int recvLen = 0;
		byte[] buffer = new byte[blockSize == 0 ? RECV_BUFFER_SIZE : blockSize];
		byte[] message = null;
		while((recvLen = isocketInputStream.read(buffer)) != -1) {
			if(blockSize != 0) {
				byte[] tmp = new byte[recvLen];
				System.arraycopy(buffer, 0, tmp, 0, recvLen);
				callback.invoke(tmp);
			} else {
				// Every read copies the whole message so far into a larger array.
				byte[] tmp = new byte[message == null ? recvLen : message.length + recvLen];
				if(message != null) {
					System.arraycopy(message, 0, tmp, 0, message.length);
				}
				System.arraycopy(buffer, 0, tmp, message == null ? 0 : message.length, recvLen);
				message = tmp;
			}
		}
		if(blockSize == 0) {
			callback.invoke(message);
		}
	}
	
	/**
	 * 接收数据。
	 * 
	 * @throws IOException 
	 */
	public void receive(Action.One<byte[]> callback) throws IOException {
		// Delivers chunks of at most RECV_BUFFER_SIZE bytes, one callback call per read.
		receive(RECV_BUFFER_SIZE, callback);
	}
	
	/**
	 * 发送数据。
	 * 
	 * @param data
	 */
	public void send(byte[] data) throws IOException {
		if(mClosed) {
			throw new SocketException("TcpClient is closed.");
		}
		if(data == null) {
			throw new IllegalArgumentException("data is null");
		}
		mSocket.getOutputStream().write(data);
	}
	
	/**
	 * The socket is updated first, so if it throws, mSoTimeout keeps its old value.
	 */
	public synchronized void setSoTimeout(int soTimeout) throws SocketException {
		mSocket.setSoTimeout(soTimeout);
		mSoTimeout = soTimeout;
	}
	
}
