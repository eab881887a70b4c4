/*
 * Growable array of objects that shifts elements on insert and removal. Growth is 1.5 times plus
 * one, and both clear and removeAt shrink the array once it holds more than 16 items. Slots past
 * count are kept null.
 */
package unnamed;

public final class ObjectList {
   private Object[] items;
   private int count;

   public ObjectList() {
      this.items = new Object[16];
   }

   public ObjectList(int capacity) {
      this.items = new Object[capacity];
   }

   public final void add(Object item) {
      if (this.count >= this.items.length) {
         this.grow();
      }

      this.items[this.count++] = item;
   }

   // Always inserts at the front; the index is not used.
   public final void insert(int index, Object item) {
      if (this.count >= this.items.length) {
         this.grow();
      }

      for(int i = this.count++; i > 0; --i) {
         this.items[i] = this.items[i - 1];
      }

      this.items[0] = item;
   }

   public final Object get(int index) {
      return this.items[index];
   }

   public final int size() {
      return this.count;
   }

   private void grow() {
      Object[] old = this.items;
      // Capacity 16 grows to 16 + 8 + 1 = 25, then to 25 + 12 + 1 = 38.
      this.items = new Object[old.length + (old.length >> 1) + 1];
      System.arraycopy(old, 0, this.items, 0, old.length);
   }

   public final void copyTo(Object[] target) {
      int length;
      // Copies min(target.length, count) items; the rest of target is left untouched.
      if ((length = target.length) > this.count) {
         length = this.count;
      }

      for(int i = 0; i < length; ++i) {
         target[i] = this.items[i];
      }

   }

   public final void clear() {
      int i;
      // Above 16 items, a fresh 16-slot array replaces the old one instead of nulling each slot.
      if (this.count <= 16) {
         for(i = 0; i < this.count; ++i) {
            this.items[i] = null;
         }
      } else {
         this.items = new Object[16];
      }

      this.count = 0;
   }

   public final void removeAt(int index) {
      // An index at or past count is ignored.
      if (index < this.count) {
         --this.count;

         for(; index < this.count; ++index) {
            this.items[index] = this.items[index + 1];
         }

         this.items[this.count] = null;
         // Shrinks when more than 16 items fill less than half the array: 20 items in 49 slots
         // become an array of 20 + 10 + 1 = 31.
         if (this.count > 16 && this.items.length > this.count << 1) {
            Object[] old = this.items;
            this.items = new Object[this.count + (this.count >> 1) + 1];
            System.arraycopy(old, 0, this.items, 0, this.count);
         }
      }

   }
}
