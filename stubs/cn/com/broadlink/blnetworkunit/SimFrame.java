// Stand-in for the vendor's device SDK: the one private frame encoding shared by the parse stand-ins,
// the simulated devices and the native IFTTT stand-in (stubs/native/BLEairDataParse.c).
// A frame is MAGIC, a tag byte naming the command (or REPLY), then a body: big-endian ints, raw
// bytes, or a Java-serialised object.
package cn.com.broadlink.blnetworkunit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

public final class SimFrame {

	public static final int MAGIC = 0x5A;

	// RM1 (old module; msgType decides, the tag only names the command)
	public static final int RM1_ENTER_STUDY = 0x01;
	public static final int RM1_CHECK_STUDY = 0x02;
	// RM2
	public static final int RM2_REFRESH = 0x10;
	public static final int RM2_ENTER_STUDY = 0x11;
	public static final int RM2_CHECK_STUDY = 0x12;
	public static final int RM2_SEND_IRDA = 0x13;
	public static final int RM2_TIMER_LIST = 0x14;
	public static final int RM2_SET_TIMER = 0x15;
	// SP1 (old module)
	public static final int SP1_SWITCH = 0x20;
	public static final int SP1_SET_TIMER = 0x21;
	// SP2 family (the refresh also queries the wall switch)
	public static final int SP2_REFRESH = 0x30;
	public static final int SP2_SWITCH = 0x31;
	public static final int SP2_SET_TIMER = 0x32;
	public static final int SP2_DAY_ENERGY = 0x33;
	public static final int SP2_WEEK_ENERGY = 0x34;
	public static final int SP2_MONTH_ENERGY = 0x35;
	public static final int SP2_GET_STANDBY = 0x36;
	public static final int SP2_SET_STANDBY = 0x37;
	public static final int SP2_CURRENT_POWER = 0x38;
	public static final int SP2_PEAK_TIME = 0x39;
	// name and lock
	public static final int V1_DEVICE_INFO = 0x40;
	public static final int V2_DEVICE_INFO = 0x41;
	// A1
	public static final int A1_REFRESH = 0x50;
	// firmware
	public static final int FW_VERSION = 0x58;
	public static final int FW_AUTO_UPDATE = 0x59;
	public static final int FW_FORCE_UPDATE = 0x5A;
	// cloud AC match request (goes to the code server, not to a device)
	public static final int CLOUD_CONDITION = 0x5F;
	// IFTTT host (built by the native stand-in)
	public static final int IFTTT_SET = 0x60;
	public static final int IFTTT_GET = 0x61;
	public static final int IFTTT_DELETE = 0x62;
	public static final int IFTTT_SWITCH_STATE = 0x63;
	public static final int IFTTT_V1_COMMAND = 0x64;
	public static final int IFTTT_LIST = 0xE0;
	// wall switch
	public static final int HONEYWELL_CONTROL = 0x70;
	// smart light (old module)
	public static final int LIGHT_QUERY = 0x80;
	public static final int LIGHT_SET = 0x81;
	// a reply carrying one serialised state object
	public static final int REPLY = 0xF0;

	private SimFrame() {
	}

	public static byte[] build(int tag, int... args) {
		ByteBuffer buffer = ByteBuffer.allocate(2 + 4 * args.length);
		buffer.put((byte) MAGIC).put((byte) tag);
		for (int a : args) {
			buffer.putInt(a);
		}
		return buffer.array();
	}

	public static byte[] buildBytes(int tag, byte[] body) {
		if (body == null) {
			body = new byte[0];
		}
		byte[] frame = new byte[2 + body.length];
		frame[0] = (byte) MAGIC;
		frame[1] = (byte) tag;
		System.arraycopy(body, 0, frame, 2, body.length);
		return frame;
	}

	public static byte[] buildObject(int tag, Object object) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			objectOut.writeObject(object);
			objectOut.close();
			return buildBytes(tag, out.toByteArray());
		} catch (Exception e) {
			throw new IllegalArgumentException("not serialisable: " + object, e);
		}
	}

	public static byte[] reply(Object state) {
		return buildObject(REPLY, state);
	}

	/** Tag of a frame, or -1 when the bytes are no frame. */
	public static int tag(byte[] frame) {
		if (frame == null || frame.length < 2 || (frame[0] & 0xFF) != MAGIC) {
			return -1;
		}
		return frame[1] & 0xFF;
	}

	public static int intArg(byte[] frame, int index) {
		return ByteBuffer.wrap(frame, 2 + 4 * index, 4).getInt();
	}

	public static byte[] body(byte[] frame) {
		byte[] body = new byte[frame.length - 2];
		System.arraycopy(frame, 2, body, 0, body.length);
		return body;
	}

	/** The object carried by a frame of the given tag, or null when it is not one. */
	public static <T> T object(byte[] frame, int tag, Class<T> type) {
		if (tag(frame) != tag) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(frame, 2, frame.length - 2));
			Object object = in.readObject();
			return type.isInstance(object) ? type.cast(object) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** The state object of a device reply, or null for anything else. */
	public static <T> T parseReply(byte[] frame, Class<T> type) {
		return object(frame, REPLY, type);
	}

	/** A copy made through serialisation, so a device never shares state with the app. */
	public static <T> T copy(T object, Class<T> type) {
		return object(buildObject(REPLY, object), REPLY, type);
	}
}
