package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator's SMS billing service, which is not rebuilt here. Every order answers
 * unpaid, so nothing is bought and nothing is recorded. Purchases are read from the record store
 * "zgzb_sms", which nothing in the game writes.
 */
public final class SmsOrderCanvas {

    public SmsOrderCanvas(MIDlet midlet) {
    }

    public final void offerTroopSpeed() {
        unpaid("\u795e\u901f\u7b26\u5492");
    }

    public final void offerPowerBoost() {
        unpaid("\u6c14\u529b\u7b26\u5492");
    }

    public final void offerExtraSkill() {
        unpaid("\u6269\u5c55\u7b26\u5492");
    }

    private static void unpaid(String item) {
        System.out.println("SMS order " + item + ": unpaid, nothing bought");
    }

    /**
     * The purchase record's byte at index, or 0 when nothing was bought.
     */
    public static int readRecordByte(byte index) {
        byte[] record = SlideBanner.loadRecord("zgzb_sms");
        return record == null || index >= record.length ? 0 : record[index];
    }
}
