/*
 * Animates a banner that drops from y 32 toward its owner soldier, switches the owner to state 2
 * on arrival, plays a second sprite once and then reports itself finished. Static helpers keep one
 * byte record per named record store.
 */
package unnamed;

import game.Soldier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class SlideBanner {
	private int x, y;
	private Sprite firstSprite,
					secondSprite;
	private byte phase;
	private int frame;
	private int tick;

	private Soldier owner;

	public SlideBanner(Soldier owner, Sprite first, Sprite second) {
		this.owner = owner;
		y = 32;
		// Starts left of the owner by a fifth of the vertical gap; an owner at (100, 132) gives x
		// = 80.
		x = owner.getX() - ((owner.getY() - y) / 5);
		firstSprite = first;
		secondSprite = second;
	}

	public final void render(Graphics g) {
		switch (phase) {
		case 0: 
			firstSprite.drawAt(x, y, g, frame);
			break;
		case 1: 
			secondSprite.drawAt(x, y, g, frame);
			break;
		}
	}

	public final void update() {
		switch (phase) {
		case 0: 
			// The banner moves 6 pixels per update. With the owner at y 132, y runs 32, 38 and so
			// on up to 104, the first value past 100, where the switch happens.
			if (y > owner.getY() - 32) {
				owner.setState(2, true);
				phase = 1;
				frame = tick = 0;
				break;
			}
			y += 6;
			break;
		case 1: 
			if (secondSprite.isLastFrame(frame)) {
				phase = 2;
			}
			break;
		}

		if (tick++ > 6) {
			tick = 0;
			frame = (phase == 0 ? firstSprite : secondSprite).nextFrame(frame);
		}
	}

	public final boolean isFinished() {
		if (phase == 2)
			return true;
		return false;
	}

	public SlideBanner() {
	}

    public static boolean saveRecord(String name, byte data[]) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(name, true);
            // Only record 1 is used: it is overwritten when present and added otherwise.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            // A failed write still closes the store it opened.
            try { if (recordStore != null) recordStore.closeRecordStore(); } catch (Exception e) {}
        }
        return false;
    }

    public static byte[] loadRecord(String name) {
        byte[] result = null;
        try {
            // Opening with create set makes an empty store if none exists; any failure, or a store
            // with no record, returns null.
            RecordStore recordStore = RecordStore.openRecordStore(name, true);
            if (recordStore.getNumRecords() > 0)
                result = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        } catch (Exception _ex) {
        }
        return result;
    }
    
}
