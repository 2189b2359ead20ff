// Stand-in for a car's Connect Bluetooth box (the maker's own device in the car that locks and unlocks
// it), which can't be had here. It holds the box's serial GATT service as domain.rental.bluetooth.connect
// lays it out (ConnectAttributeProtocol: a write characteristic for the phone's packets, a notify
// characteristic for the box's) and answers the app as the box would: a message comes as one packet or
// as a first packet and the ones following it (SingleConnectPacket, FirstMultiConnectPacket,
// ConsecutiveMultiConnectPacket); it is a JSON list of sessions whose "user" field is, in Base64, a
// version byte, a time stamp, an IV, the AES-CBC cipher text of a JSON request (under the session
// key the server issued) and an HMAC-SHA256 over all that (keyed by the token), ConnectCipher's
// layout. It takes a request only when that signature is right: "command_v2" (ConnectCommand: lock,
// unlock, starter_enable, starter_disable, ping) is carried out and acknowledged with the commands run
// ("command_v2_ack"), "stats" (ConnectStatsRequest) is answered with the readings asked for
// ("stats_ack", ConnectStatsResponse's names and units). A request it cannot authenticate (sealed with
// another key) it refuses with an "error" answer; like every answer of the box it is sealed the same
// way with the box's own keys. The box is provisioned with the token and session key the server hands
// the app for it; the host (a test) puts it in the phone's reach, and a GATT link made to it passes
// its exchanges through link(...).
package bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvafen.android.domain.rental.bluetooth.connect.ConnectAttributeProtocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ConnectBoxStandIn {

    private static final ConnectAttributeProtocol GATT = ConnectAttributeProtocol.INSTANCE;
    private static final int HEADER = 9;
    private static final int IV = 16;
    private static final int MAC = 32;

    public final String deviceId;
    private final byte[] token;
    private final byte[] sessionKey;
    private final int mileageKm;
    private final int fuelPercent;
    private final double latitude;
    private final double longitude;
    private final BluetoothGattService service;
    private final SecureRandom random = new SecureRandom();
    private boolean locked;
    private boolean starterEnabled;

    /** A box whose car is [locked] (doors locked, starter disabled) or open, with these readings. */
    public ConnectBoxStandIn(String deviceId, byte[] token, byte[] sessionKey, boolean locked, int mileageKm,
                             int fuelPercent, double latitude, double longitude) {
        this.deviceId = deviceId;
        this.token = token;
        this.sessionKey = sessionKey;
        this.locked = locked;
        this.starterEnabled = !locked;
        this.mileageKm = mileageKm;
        this.fuelPercent = fuelPercent;
        this.latitude = latitude;
        this.longitude = longitude;
        service = new BluetoothGattService(GATT.getWRITE_SERVICE_UUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(GATT.getWRITE_CHARACTERISTIC_UUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(GATT.getNOTIFY_CHARACTERISTIC_UUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(GATT.getCONFIG_DESCRIPTOR(),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
    }

    /** The box's services, as a GATT link discovers them. */
    public List<BluetoothGattService> services() {
        return Collections.singletonList(service);
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    /**
     * The callback a GATT link to this box calls: each exchange reaches the phone's callback (the
     * app's) as the box answers it, and what the phone writes reaches the box.
     */
    public BluetoothGattCallback link(BluetoothGattCallback phone) {
        return new BluetoothGattCallback() {
            private final ByteArrayOutputStream message = new ByteArrayOutputStream();
            private int expectedSize = -1;
            private boolean notifying;

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                phone.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                phone.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                notifying = !Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                phone.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] packet = characteristic.getValue();
                phone.onCharacteristicWrite(gatt, characteristic, status);
                if (!characteristic.getUuid().equals(GATT.getWRITE_CHARACTERISTIC_UUID()) || packet == null || packet.length == 0) return;
                // packet type in the high nibble: 0 whole, 1 first (then the size on two bytes), 2 following
                int type = (packet[0] >> 4) & 0xF;
                if (type == 0) {
                    received(gatt, Arrays.copyOfRange(packet, 1, packet.length));
                } else if (type == 1 && packet.length >= 3) {
                    message.reset();
                    expectedSize = ((packet[1] & 0xFF) << 8) | (packet[2] & 0xFF);
                    message.write(packet, 3, packet.length - 3);
                } else if (type == 2 && expectedSize >= 0) {
                    message.write(packet, 1, packet.length - 1);
                }
                if (type != 0 && message.size() >= expectedSize && expectedSize >= 0) {
                    expectedSize = -1;
                    received(gatt, message.toByteArray());
                }
            }

            private void received(BluetoothGatt gatt, byte[] bytes) {
                JsonArray sessions = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonArray();
                for (JsonElement session : sessions) {
                    JsonElement user = session.getAsJsonObject().get("user");
                    if (user == null) continue;
                    byte[] request = open(Base64.getMimeDecoder().decode(user.getAsString()));
                    answer(gatt, request == null
                            ? error("Message not authentic", 401, "hmac_not_authentic")
                            : carryOut(JsonParser.parseString(new String(request, StandardCharsets.UTF_8)).getAsJsonObject()));
                }
            }

            /** The sealed answer, as a session list cut into packets as the phone cuts its own. */
            @SuppressWarnings("deprecation")
            private void answer(BluetoothGatt gatt, JsonObject response) {
                if (!notifying) return;
                JsonObject session = new JsonObject();
                session.addProperty("user", Base64.getEncoder().encodeToString(seal(response.toString().getBytes(StandardCharsets.UTF_8))));
                JsonArray sessions = new JsonArray();
                sessions.add(session);
                byte[] payload = sessions.toString().getBytes(StandardCharsets.UTF_8);
                BluetoothGattCharacteristic notify = service.getCharacteristic(GATT.getNOTIFY_CHARACTERISTIC_UUID());
                if (payload.length + 1 <= 0xF8) {
                    notify(gatt, notify, concat(new byte[] {0x00}, payload));
                    return;
                }
                notify(gatt, notify, concat(new byte[] {0x11, (byte) (payload.length >> 8), (byte) payload.length},
                        Arrays.copyOfRange(payload, 0, 0xF5)));
                for (int start = 0xF5, index = 0; start < payload.length; start += 0xF7, index++) {
                    notify(gatt, notify, concat(new byte[] {(byte) (0x20 | (index & 0x0F))},
                            Arrays.copyOfRange(payload, start, Math.min(start + 0xF7, payload.length))));
                }
            }

            @SuppressWarnings("deprecation")
            private void notify(BluetoothGatt gatt, BluetoothGattCharacteristic notify, byte[] packet) {
                notify.setValue(packet);
                phone.onCharacteristicChanged(gatt, notify, packet);
            }
        };
    }

    /** A request's answer: commands carried out, readings given; another type is refused. */
    private synchronized JsonObject carryOut(JsonObject request) {
        String type = request.has("type") ? request.get("type").getAsString() : "";
        JsonObject response = new JsonObject();
        if (type.equals("command_v2")) {
            JsonArray done = new JsonArray();
            for (JsonElement command : request.getAsJsonArray("command")) {
                switch (command.getAsString()) {
                    case "lock": locked = true; break;
                    case "unlock": locked = false; break;
                    case "starter_enable": starterEnabled = true; break;
                    case "starter_disable": starterEnabled = false; break;
                    case "ping": break;
                    default: return error("Unknown command", 400, "unknown_command");
                }
                done.add(command);
            }
            response.addProperty("type", "command_v2_ack");
            response.add("command", done);
        } else if (type.equals("stats")) {
            response.addProperty("type", "stats_ack");
            for (JsonElement stat : request.getAsJsonArray("stats")) {
                switch (stat.getAsString()) {
                    case "fuel": response.addProperty("fuel", fuelPercent); break;
                    case "battery": response.addProperty("battery", 12.6); break;
                    case "version": response.addProperty("version", "stand-in"); break;
                    case "odometer": response.addProperty("odometer", mileageKm * 1000); break;
                    case "lock_state": response.addProperty("lock_state", locked ? "locked" : "unlocked"); break;
                    case "starter_state": response.addProperty("starter_state", starterEnabled ? "enabled" : "disabled"); break;
                    case "ignition_state": response.addProperty("ignition_state", "off"); break;
                    case "gps":
                        JsonObject gps = new JsonObject();
                        gps.addProperty("latitude", latitude);
                        gps.addProperty("longitude", longitude);
                        gps.addProperty("timestamp", System.currentTimeMillis() / 1000);
                        response.add("gps", gps);
                        break;
                    default: return error("Unknown reading", 400, "unknown_stat");
                }
            }
        } else {
            return error("Unknown request", 400, "unknown_type");
        }
        return response;
    }

    private static JsonObject error(String message, int code, String verbose) {
        JsonObject error = new JsonObject();
        error.addProperty("type", "error");
        error.addProperty("message", message);
        error.addProperty("error_code", code);
        error.addProperty("verbose_error", verbose);
        error.addProperty("source", "box");
        return error;
    }

    /** The request, or null when its signature under the box's token is not right. */
    private byte[] open(byte[] sealed) {
        if (sealed.length < HEADER + IV + MAC) return null;
        byte[] signed = Arrays.copyOfRange(sealed, 0, sealed.length - MAC);
        if (!MessageDigest.isEqual(mac(signed), Arrays.copyOfRange(sealed, sealed.length - MAC, sealed.length))) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(sealed, HEADER, HEADER + IV)));
            return cipher.doFinal(Arrays.copyOfRange(sealed, HEADER + IV, signed.length));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** Version 0, the time (ms, 8 bytes), a fresh IV, the cipher text, then their HMAC. */
    private byte[] seal(byte[] plain) {
        try {
            byte[] iv = new byte[IV];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(iv));
            byte[] signed = concat(ByteBuffer.allocate(HEADER).put((byte) 0).putLong(System.currentTimeMillis()).array(),
                    concat(iv, cipher.doFinal(plain)));
            return concat(signed, mac(signed));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] mac(byte[] bytes) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(token, "HmacSHA256"));
            return mac.doFinal(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
