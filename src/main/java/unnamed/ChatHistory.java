/*
 * Keeps a static list of timed entries decoded from server messages, newest last, and derives
 * state from the newest one. add and removeById change the list, and pop hands out the newest
 * entry as current; each of these that changes the list recomputes state. showNotice only shows a
 * message box.
 */
package unnamed;

import java.util.Vector;

import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;

public final class ChatHistory {
	private static Vector entries = new Vector();
	public static TimedEntry current = null;
	public static byte state = -1;

	public static void add(Message msg) {
		TimedEntry entry = new TimedEntry();
		entry.id = msg.readLong();
		entry.kind = msg.readByte();
		entry.label = msg.readString();
		// Only one kind-7 entry is kept: older kind-7 entries are removed, and i-- rechecks the
		// index that the removal shifted.
		if (entry.kind == 7) {
			for (int i = 0; i < entries.size(); i++) {
				if (((TimedEntry) entries.elementAt(i)).kind == entry.kind) {
					entries.removeElementAt(i);
					i--;
				}
			}

		}
		// Trimming runs before the append, so the list can hold up to 21 entries.
		while (entries.size() > 20){
			entries.removeElementAt(0);
		}
		entries.addElement(entry);
		updateState();
	}

	private static void updateState() {
		if (entries.size() > 0) {
			TimedEntry entry = (TimedEntry) entries.elementAt(entries.size() - 1);
			switch (entry.kind) {
				case 0:
					state = 1;
					break;
				case 3:
					state = 2;
					break;
				default:
					state = 0;
					break;
			}
		} else {
			state = -1;
		}
	}

	public static TimedEntry pop() {
		TimedEntry entry = null;
		if (entries.size() > 0) {
			entry = (TimedEntry) entries.elementAt(entries.size() - 1);
			current = entry;
			entries.removeElementAt(entries.size() - 1);
			updateState();
		}
		return entry;
	}

	public static void removeById(Message msg) {
		long id = msg.readLong();
		// A match on current clears only current, and the list is not searched.
		if (current != null && current.id == id) {
			current = null;
		} else {
			for (int i = 0; i < entries.size(); i++) {
				if (((TimedEntry) entries.elementAt(i)).id == id) {
					entries.removeElementAt(i);
					updateState();
					break;
				}
			}

		}
	}

	public static void clear() {
		entries.removeAllElements();
		updateState();
	}

	public static void showNotice(Message msg) {
		MessageBox box = GameScreen.getInstance().messageBox;
		String text = msg.readString();
		box.show("M\u1eb9o", text, (byte) 19);
	}
}
