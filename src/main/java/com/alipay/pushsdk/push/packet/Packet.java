package com.alipay.pushsdk.push.packet;

import com.alipay.pushsdk.util.log.LogUtil;

import java.io.UnsupportedEncodingException;

/**
 * 推送服务使用的数据包 <br>
 * 
 * 编码后的格式: 包体 + 数据(utf8)
 * 
 */
public abstract class Packet {

	// 版本
	private int version = 0;
	// 标识
	protected int id = 0;
	// 包体长度
	protected int bodyLength = 0;

	// 类型
	private int type = 0;
	// 选项
	private int flags = 0;
	// 包次
	private int options = 0;
	// 序号
	private int sequence = 1;
	// 数据长度
	private int dataLength = 0;
	// 包头
	private String header = "";
	// 包体
	private String data = "";

	/**
	 * Defaults are version 0, sequence 1 and empty data. Subclasses set the version and body
	 * length.
	 */
	public Packet() {
	}

	/**
	 * 判断包的版本是否为预期版本
	 * 
	 * @param packet 外部传入的Packet对象
	 * @return 若版本相同，返回true，否则返回false
	 */
	public static boolean hasExpectedVersion(Packet packet) {
		// The version stays 0 unless a subclass calls setVersion, so such a packet fails this
		// check unless VERSION is 0.
		if (packet.getVersion() == PacketConstants.VERSION) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取标识
	 * 
	 * @return id
	 */
	public final int getId() {
		return id;
	}

	/**
	 * 设置标识
	 * 
	 * @param id
	 */
	public final void setId(int id) {
		this.id = id;
	}

	/**
	 * 获取类型
	 * 
	 * @return 类型
	 */
	public final int getType() {
		return type;
	}

	/**
	 * 设置类型
	 * 
	 * @param type 类型
	 */
	public final void setType(int type) {
		this.type = type;
	}

	/**
	 * 获取选项
	 * 
	 * @return 选项
	 */
	public final int getFlags() {
		return flags;
	}

	/**
	 * 设置选项
	 * 
	 * @param flags 选项
	 */
	public final void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * 获取包次
	 * 
	 * @return 包次
	 */
	public final int getOptions() {
		return options;
	}

	/**
	 * 设置包次
	 * 
	 * @param options 包次
	 */
	public final void setOptions(int options) {
		this.options = options;
	}

	/**
	 * 获取包序号
	 * 
	 * @return 包序号
	 */
	public final int getSequence() {
		return sequence;
	}

	/**
	 * 重置包序号为1
	 */
	public final void resetSequence() {
		sequence = 1;
	}

	/**
	 * 获取数据长度
	 * 
	 * @return 数据长度
	 */
	public final int getDataLength() {
		return dataLength;
	}

	/**
	 * 设置数据长度
	 * 
	 * @param dataLength 数据长度
	 */
	public final void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	/**
	 * 获取数据
	 * 
	 * @return 数据
	 */
	public final String getData() {
		return data;
	}

	/**
	 * 为数据设置文本表示，dataLength取其utf8编码的字节数
	 * 
	 * @param data 文本数据
	 * @note 若为null或空串，则数据置为空串，dataLength为0
	 */
	public final void setData(String data) {
		// Null or empty input is stored as "", so this overload never leaves data null.
		this.data = data;
		try {
			if (data == null || data.equals("")) {
				this.data = "";
				this.dataLength = 0;
			} else {
				// dataLength counts UTF-8 bytes, not characters. For example, "中" is 1 character
				// but 3 bytes.
				byte[] b_utf8 = data.toString().getBytes("utf8");
				this.dataLength = b_utf8.length;
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 为数据设置二进制表示
	 * 
	 * @param data 二进制数据
	 */
	public final void setData(byte[] data) {
		String bodyAsStr = "";
		try {
			// Unlike setData(String), this leaves dataLength unchanged. Callers must set it to
			// match before calling encode.
			bodyAsStr = new String(data, "utf8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e);
		}
		this.data = bodyAsStr;
	}

	/**
	 * 获取版本
	 * 
	 * @return 版本
	 */
	private int getVersion() {
		return version;
	}

	/**
	 * 设置版本
	 * 
	 * @param version 版本
	 */
	protected final void setVersion(int version) {
		this.version = version;
	}

	/**
	 * 设置包体的长度
	 * 
	 * @param bodyLength 包体长度
	 */
	protected final void setBodyLength(int bodyLength) {
		this.bodyLength = bodyLength;
	}

	/**
	 * 获取包体的长度
	 * 
	 * @return 包体长度
	 */
	public int getBodyLength() {
		return bodyLength;
	}

	/**
	 * 编码包体过程
	 * 
	 * @return 包体的字节数组
	 */
	public abstract byte[] encodeBody();

	/**
	 * 解码包体过程
	 * 
	 * @param content 包体的字节数组
	 */
	public abstract void readBody(byte[] content);

	/**
	 * 解码包头过程
	 * 
	 * @param content 包头的字节数组
	 */
	public abstract void readHeader(byte[] content);

	/**
	 * Integer转换成字节数组，大端序编码
	 * 
	 * @param n Integer数值
	 * @return 字节数组
	 */
	protected static byte[] intToBytes(int n) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Shifts of 24, 16, 8 and 0 put the most significant byte first. For example,
			// 0x01020304 becomes {1, 2, 3, 4}.
			b[i] = (byte) (n >> (24 - i * 8));
		}
		return b;
	}

	/**
	 * 字节数组转换成Integer，大端序解码
	 * 
	 * @param b 字节数据，4个字节
	 * @return Integer数值
	 */
	protected static int bytesToInt(byte[] b) {
		// Only b[0] to b[3] are read. A shorter array throws ArrayIndexOutOfBoundsException.
		int n = 0;
		for (int i = 0; i < 4; i++) {
			n <<= 8;
			// The & 0xff mask stops sign extension, so byte -1 contributes 0xff rather than
			// 0xffffffff.
			int temp = b[i] & 0xff;
			n |= temp;
		}

		return n;
	}

	/**
	 * 编码包体和数据
	 * 
	 * @return 包体和数据的字节数组
	 */
	public final byte[] encode() throws UnsupportedEncodingException {
		// 缓冲区大小取编码包体之前的长度
		byte[] buf = new byte[getBodyLength() + getDataLength()];

		// 编码包体并拷贝到缓冲区
		System.arraycopy(encodeBody(), 0, buf, 0, getBodyLength());
		// 拷贝数据到缓冲区
		System.arraycopy(getData().getBytes("utf8"), 0, buf, getBodyLength(), getDataLength());

		// The body comes first, then the data. With bodyLength 12 and dataLength 5, the data fills
		// bytes 12 to 16. arraycopy throws if encodeBody returns fewer than bodyLength bytes or if
		// the data encodes to fewer than dataLength bytes.
		return buf;
	}
}
