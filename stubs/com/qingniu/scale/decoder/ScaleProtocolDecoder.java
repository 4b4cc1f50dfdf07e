package com.qingniu.scale.decoder;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.constant.BroadcastConst;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;

import java.util.Date;

/**
 * Stand-in for the maker's scale protocol decoder, for an app that runs its own Bluetooth
 * connection. It speaks one simple protocol of its own, not the maker's: the scale notifies on
 * NOTIFY_UUID and is written on WRITE_UUID, both of SERVICE_UUID. Frames, by their first byte:
 * <pre>
 * scale to app  0x10 weight(2, 0.01 kg, big-endian)  a weight that is not steady yet
 *               0x11 weight(2) resistance50(2) resistance500(2) heartRate(1)  a measurement,
 *                    which the decoder acknowledges with 0x21
 *               0x12 level(1)  the battery level
 * app to scale  0x20 unit(1, UnitTransform's code) height(1, cm) gender(1)  sent by start()
 *               0x21  acknowledges a measurement
 * </pre>
 * What it reads it sends as the links' broadcasts, with the scale's mac.
 */
public class ScaleProtocolDecoder {
    public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";

    public interface Writer {
        void write(String serviceUUID, String characteristicUUID, byte[] data);
    }

    private final Context context;
    private final BleScale scale;
    private final BleUser user;
    private final Writer writer;

    public ScaleProtocolDecoder(Context context, BleScale scale, BleUser user, Writer writer) {
        this.context = context;
        this.scale = scale;
        this.user = user;
        this.writer = writer;
    }

    public void start() {
        int unit = ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit();
        writer.write(SERVICE_UUID, WRITE_UUID, new byte[]{0x20, (byte) unit, (byte) user.getHeight(), (byte) user.getGender()});
    }

    public void decode(String characteristicUUID, byte[] data) {
        if (!NOTIFY_UUID.equalsIgnoreCase(characteristicUUID) || data == null || data.length < 2) {
            return;
        }
        Intent intent = new Intent().putExtra(BroadcastConst.EXTRA_MAC, scale.getMac());
        if (data[0] == 0x10 && data.length >= 3) {
            intent.setAction(BroadcastConst.ACTION_REAL_TIME_WEIGHT).putExtra(BroadcastConst.EXTRA_VALUE, word(data, 1) / 100.0);
        } else if (data[0] == 0x11 && data.length >= 8) {
            BleScaleData record = new BleScaleData();
            record.setWeight(word(data, 1) / 100.0);
            record.setResistance50(word(data, 3));
            record.setResistance500(word(data, 5));
            record.setHeartRate(data[7] & 0xFF);
            record.setMeasureTime(new Date());
            intent.setAction(BroadcastConst.ACTION_REAL_TIME_DATA).putExtra(BroadcastConst.EXTRA_SCALE_DATA, record);
            writer.write(SERVICE_UUID, WRITE_UUID, new byte[]{0x21});
        } else if (data[0] == 0x12) {
            intent.setAction(BroadcastConst.ACTION_BATTERY_DATA).putExtra(BroadcastConst.EXTRA_NUMBER, data[1] & 0xFF);
        } else {
            return;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static int word(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF;
    }
}
