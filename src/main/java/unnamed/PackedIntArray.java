/*
 * Stores a growable list of ints packed into an int array as four bytes, two shorts or one int per
 * word, depending on the unit size given at construction. Packed values come back unsigned, masked
 * to the unit width.
 */
package unnamed;

public final class PackedIntArray {

	// 1: byte units, 2: short units, anything else: int units
	private int unitBytes;
	private int count;
	private int data[];
	
	public PackedIntArray() {
		this((byte)4);
	}
	
	public PackedIntArray(byte unitBytes) {
		this.unitBytes = unitBytes;
		data = new int[8];
	}
	
	public final void add(int value) {
		if (unitBytes == 1) {
			int slot = count >> 2;
			int offset = count - (slot << 2);
			if (slot >= data.length)
				grow();
			// OR works here because unused bits are zero: new arrays start zeroed, and removeAt
			// clears the vacated last unit. In byte mode, index 5 goes to word 1, shifted 8 bits.
			data[slot] |= (value & 0xff) << (offset << 3);
			++count;
		} else if (unitBytes == 2){
			int slot = count >> 1;
			int offset = count - (slot << 1);
			if (slot >= data.length)
				grow();
			data[slot] |= (value & 0xffff) << (offset << 4);
			++count;
		} else {
			if (count >= data.length)
				grow();
			data[count++] = value;
		}
	}

	public final int get(int index) {
		if (unitBytes == 1) {
			int slot = index >> 2;
			int offset = index - (slot << 2);
			// The mask after the cast yields 0 to 255, so add(-1) reads back as 255.
			return 0xff & (byte)(data[slot] >> (offset << 3));
		} else if (unitBytes == 2) {
			int slot = index >> 1;
			int offset = index - (slot << 1);
			return 0xffff & (short)(data[slot] >> (offset << 4));
		} else {
			return data[index];
		}
	}
	
	public final void set(int index, int value) {
		if (unitBytes == 1) {
			int slot = index >> 2;
			switch(index % 4) {
			// The target field is masked to zero first, so adding the shifted value sets just that
			// byte.
			case 0: data[slot] = (data[slot] & 0xffffff00) +   (value & 0xff); return;
			case 1: data[slot] = (data[slot] & 0xffff00ff) + ((value & 0xff) <<  8); return;
			case 2: data[slot] = (data[slot] & 0xff00ffff) + ((value & 0xff) << 16); return;
			case 3: data[slot] = (data[slot] & 0x00ffffff) + ((value & 0xff) << 24); return;
			}
		} else if (unitBytes == 2) {
			int slot = index >> 1;
			if (index % 2 == 0) {
				data[slot] = (data[slot] & 0xffff0000) + (value & 0xffff); return;
			}
			data[slot] = (data[slot] & 0x0000ffff) + ((value & 0xffff) << 16); return;
		} else {
			data[index] = value;
		}
	}

	public final int size() {
		return count;
	}

	private void grow() {
		final int[] old = this.data;
		// Grows by half plus one, so 8 words become 13.
		this.data = new int[old.length + (old.length >> 1) + 1];
		System.arraycopy(old, 0, this.data, 0, old.length);
	}

	public final void removeAt(int index) {
		int sz = count;
		// Shifts later units down one place, then zeros the last so a later add can OR into it.
		for (int i = index + 1; i < sz; i++) {
			set(i -1, get(i));
		}
		set(sz - 1, 0);

		count--;
		int arraySize;
		if (unitBytes == 1) {
			arraySize = count >> 2;
		} else if (unitBytes == 2) {
			arraySize = count >> 1;
		} else {
			arraySize = count;
		}
		// Halves the array when fewer than half of its words are counted as in use.
		if (arraySize < data.length >> 1) {
			int[] temp = new int[data.length >> 1];
			System.arraycopy(this.data, 0, temp, 0, temp.length);
			data = temp;
		}
	}

	public final boolean contains(int data) {
		for (int i = 0; i < count; i++) {
			if (get(i) == data)
				return true;
		}

		return false;
	}
}
