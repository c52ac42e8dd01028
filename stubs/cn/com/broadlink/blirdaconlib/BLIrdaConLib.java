// Stand-in for the vendor's IR air-conditioner library. Code files (under Settings.CON_CODE) are read as
// text lines "key=value": code (protocol number), status, mode, windspeed (comma lists), windirect_count,
// min_temperature, max_temperature; missing keys take the defaults below. The IR code for a key press
// is computed from the file's protocol number, the key and the AC state, so every state gives its own
// code. The cloud match list (server reply after its header) is UTF-8 text, one "name|url" a line.
package cn.com.broadlink.blirdaconlib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BLIrdaConLib {

	public BLIrdaConLib() {
	}

	public BLIrdaConProduct irda_con_get_info(String codeFilePath) {
		File file = new File(codeFilePath);
		Map<String, String> values = readCodeFile(file);
		if (values == null) {
			return null;
		}
		BLIrdaConProduct product = new BLIrdaConProduct();
		product.name = file.getName();
		product.status = ints(values, "status", "0,1");
		product.status_count = product.status.length;
		product.mode = ints(values, "mode", "0,1,2,3,4");
		product.mode_count = product.mode.length;
		product.windspeed = ints(values, "windspeed", "0,1,2,3");
		product.windspeed_count = product.windspeed.length;
		product.windirect_count = ints(values, "windirect_count", "1")[0];
		product.min_temperature = ints(values, "min_temperature", "16")[0];
		product.max_temperature = ints(values, "max_temperature", "30")[0];
		return product;
	}

	public byte[] irda_low_data_output(String codeFilePath, int key, int freq, BLIrdaConState state) {
		File file = new File(codeFilePath);
		Map<String, String> values = readCodeFile(file);
		if (values == null) {
			return null;
		}
		int protocol = values.containsKey("code") ? ints(values, "code", "0")[0] : file.getName().hashCode() & 0xFFFF;
		byte[] payload = {(byte) (protocol >> 8), (byte) protocol, (byte) key, (byte) state.status,
				(byte) state.mode, (byte) state.temperature, (byte) state.wind_speed, (byte) state.hour,
				(byte) state.minute, 0};
		int sum = 0;
		for (int i = 0; i < payload.length - 1; i++) {
			sum += payload[i];
		}
		payload[payload.length - 1] = (byte) sum;
		return irFrame(payload, freq);
	}

	public BLIrdaConMatchClass irda_con_match(byte[] cloudReply) {
		BLIrdaConMatchClass match = new BLIrdaConMatchClass();
		if (cloudReply == null) {
			return match;
		}
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> urls = new ArrayList<String>();
		try {
			for (String line : new String(cloudReply, "UTF-8").split("\n")) {
				int bar = line.indexOf('|');
				if (bar > 0) {
					names.add(line.substring(0, bar).trim());
					urls.add(line.substring(bar + 1).trim());
				}
			}
		} catch (Exception e) {
			return match;
		}
		match.count = names.size();
		match.name = names.toArray(new String[0]);
		match.url = urls.toArray(new String[0]);
		return match;
	}

	/** key=value lines of a code file, or null when there is no file. */
	private static Map<String, String> readCodeFile(File file) {
		if (!file.isFile()) {
			return null;
		}
		Map<String, String> values = new HashMap<String, String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int eq = line.indexOf('=');
					if (eq > 0) {
						values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// binary or unreadable content: the defaults apply
		}
		return values;
	}

	private static int[] ints(Map<String, String> values, String key, String defaults) {
		String[] parts = (values.containsKey(key) ? values.get(key) : defaults).split(",");
		int[] result = new int[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				result[i] = Integer.parseInt(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			return ints(new HashMap<String, String>(), key, defaults);
		}
		return result;
	}

	/** IR frame (0x26, repeat, length, pulses, end): a lead pair, then a short or long pair per bit. */
	private static byte[] irFrame(byte[] payload, int freq) {
		int pulses = 2 + payload.length * 16;
		byte[] frame = new byte[4 + pulses + 2];
		frame[0] = 0x26;
		frame[1] = 0;
		frame[2] = (byte) pulses;
		frame[3] = (byte) (pulses >> 8);
		int p = 4;
		frame[p++] = (byte) (freq * 3);
		frame[p++] = (byte) (freq * 3 / 2);
		for (byte b : payload) {
			for (int bit = 7; bit >= 0; bit--) {
				frame[p++] = 0x12;
				frame[p++] = (byte) (((b >> bit) & 1) == 1 ? 0x36 : 0x12);
			}
		}
		frame[p++] = 0x0D;
		frame[p] = 0x05;
		return frame;
	}
}
