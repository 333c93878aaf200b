/*
 * Keeps the player's profile in record 1 of the RMS store "spaceTime", serialized with the same
 * Message class that builds network packets. load and save read and write the fields in one fixed
 * order, so any field added to one must be added to the other at the same place. Up to four
 * shortcut slots are keyed by a long: each holds a 3x8 int table plus one long value, and
 * currentKey selects the slot for getSlotValue and setSlotValue. Only flags 0–2 and 7–9 are
 * persisted; the rest start as true on every run.
 */
package cn.jalbevik.spacetime.control;

import cn.jalbevik.mgup.client.Message;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveData {

    /**
     * Only load sets this, to true when a nonempty password was read; save writes an empty
     * password while it is false.
     */
    public boolean loaded = false;
    public String playerName, password;
    public long currentKey;
    /**
     * A key of 0 marks a free slot; the index matches slotData and slotValues.
     */
    public long[] slotKeys = new long[4];
    public int[][][] slotData = new int[4][3][8];
    private long[] slotValues = new long[4];

    public boolean[] flags = new boolean[] { true, true, true, true, true, true, true, true, true, true };
    public long timestamp;
    public long serverId;
    /**
     * Raised by each save up to 100, and read by GameLogic.start to limit a startup prompt.
     */
    public byte tries = 0;
    public final int[] settings = new int[20];

    public String notice = null;

    /***
     * 返回keys[keyIndex]对应的快捷键数据,没有则分配一个位置
     */
    public final int[][] findSlot(int keyIndex, final long[] keys) {
        int i;
        // 先检查一下这个索引位是不是有指定的key
        for (i = 0; i < 4; i++) {
            if (slotKeys[i] == keys[keyIndex])
                return slotData[i];
        }

        // 否则就看看有没有空闲位置
        for (i = 0; i < 4; i++) {
            if (slotKeys[i] == 0) {
                clearSlot(i); // 清除当前位置
                slotKeys[i] = keys[keyIndex]; // 设置KEY
                return slotData[i];
            }
        }

        // 再没有就只向替换无关的位置
        System.out.println("~~~~~~~~~~~~~出现错误:没有位置保存快捷键了~~~~~~~~~~~~~");
        for (i = 0; i < slotKeys.length; i++) {
            boolean found = false;
            for (int j = 0; j < keys.length; j++) {
                if (slotKeys[i] == keys[j]) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                clearSlot(i); // 清除当前位置
                slotKeys[i] = keys[keyIndex]; // 设置KEY
                return slotData[i];
            }
        }
        return null;
    }

    /***
     * 清除指定的界面元素按钮，全部设为默认值
     */
    private void clearSlot(int slot) {
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 8; j++) {
                slotData[slot][i][j] = 0;
            }
        }
        slotValues[slot] = 0;
        slotData[slot][1][1] = -1;
        slotData[slot][1][7] = -2;
        slotData[slot][1][3] = -3;
        slotData[slot][1][5] = -4;
        slotData[slot][1][4] = -5;
        slotData[slot][1][6] = -7;
        slotData[slot][1][0] = 0x2329;
        slotData[slot][1][2] = 0x2333;
    }

    /**
     * Frees every slot so findSlot can reassign them; currentKey and all other fields are left as
     * they are.
     */
    public final void resetAll() {
        for (int i = 0; i < 4; i++) {
            slotKeys[i] = 0;
            slotValues[i] = 0;
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 8; k++) {
                    slotData[i][j][k] = 0;
                }
            }
        }
    }

    public final void load() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("spaceTime", true);
            if (store.getNumRecords() >= 1) {
                // Record id 1 is the first id a store assigns, which is also where save writes.
                Message packet = new Message(0, store.getRecord(1));
                playerName = packet.readString();
                password = packet.readString();
                currentKey = packet.readLong();

                for (int i = 0; i < 4; i++)
                    slotKeys[i] = packet.readLong();
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 3; j++) {
                        for (int k = 0; k < 8; k++)
                            slotData[i][j][k] = packet.readInt();
                    }
                }
                for (int i = 0; i < 4; i++)
                    slotValues[i] = packet.readLong();

                flags[0] = packet.readBoolean();
                flags[1] = packet.readBoolean();
                flags[2] = packet.readBoolean();

                // 上次退出游戏时间
                timestamp = packet.readLong();

                flags[7] = packet.readBoolean();
                flags[8] = packet.readBoolean();

                tries = packet.readByte();
                serverId = packet.readLong(); // 最近一次制定的服务器id

                for (int i = 0; i < settings.length; i++)
                    settings[i] = packet.readInt();

                flags[9] = packet.readBoolean();

                notice = packet.readString();
            }

        } catch (Exception e) {
            // An exception partway through leaves the fields read so far and keeps defaults for
            // the rest.
            e.printStackTrace();
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }
        }

        // Empty strings replace nulls, so callers can take lengths and concatenate without null
        // checks.
        if (playerName == null)
            playerName = "";
        if (password == null)
            password = "";
        loaded = password.length() > 0;
    }

    public final void save() {
        if (!loaded)
            password = "";
        Message pkt = new Message(0);
        pkt.writeString(playerName);
        pkt.writeString(password);
        pkt.writeLong(currentKey);

        for (int i = 0; i < 4; i++)
            pkt.writeLong(slotKeys[i]);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 8; k++)
                    pkt.writeInt(slotData[i][j][k]);
            }
        }
        for (int i = 0; i < 4; i++)
            pkt.writeLong(slotValues[i]);

        pkt.writeBoolean(flags[0]);
        pkt.writeBoolean(flags[1]);
        pkt.writeBoolean(flags[2]);

        // 退出游戏时间
        pkt.writeLong(timestamp);

        pkt.writeBoolean(flags[7]);
        pkt.writeBoolean(flags[8]);

        // Capped at 100 so the count stays within a byte.
        if (tries < 100)
            ++tries;
        pkt.writeByte(tries);

        pkt.writeLong(serverId);// 最近一次制定的服务器id

        for (int i = 0; i < settings.length; i++)
            pkt.writeInt(settings[i]);

        pkt.writeBoolean(flags[9]);

        pkt.writeString(notice);

        RecordStore store = null;
        try {
            byte[] data = pkt.toBytes();
            store = RecordStore.openRecordStore("spaceTime", true);
            // An existing record is overwritten in place; a fresh store gets its first record
            // through addRecord.
            if (store.getNumRecords() >= 1)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            System.out.println("------------save rms size = " + data.length);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /***
     * 返回currentKey所在位置保存的值
     */
    public final long getSlotValue() {
        for (int i = 0; i < 4; i++) {
            if (currentKey == slotKeys[i])
                return slotValues[i];
        }
        return 0;
    }

    /***
     * 设置currentKey所在位置保存的值
     */
    public final void setSlotValue(long value) {
        for (int i = 0; i < 4; i++) {
            if (currentKey == slotKeys[i]) {
                slotValues[i] = value;
                return;
            }
        }
    }
}
