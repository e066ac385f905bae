/*
 * Runs on the given looper and hands each stylus message to the data core. When the message cannot
 * be sent, the sample is freed and the message returns to StylusMessage.POOL.
 */
package sender;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.core.AppContext;
import app.data.DataCore;
import app.log.Logger2;
import app.message.MessageId;
import app.message.StylusMessage;

/**
 * Sends the stylus samples that the input view posts (what 2, obj a StylusMessage) on the data
 * socket in use; a sample that cannot be sent goes back to its pool.
 */
public final class SendHandler extends Handler {
    public SendHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != 2 || !(message.obj instanceof StylusMessage)) {
            // Any other what or object is logged and dropped, and such an object is not released
            // to a pool.
            Logger2.warn("unknown send request %d", message.what);
            return;
        }
        StylusMessage stylus = (StylusMessage) message.obj;
        DataCore dataCore = AppContext.dataCore;
        // A missing data core and a failed send are handled the same way. When sendData returns
        // true, nothing is released here.
        if (dataCore == null || !dataCore.sendData(MessageId.BYPD_MESSAGE_ID_STYLUS_EVENT, stylus)) {
            stylus.stylus.recycle();
            // The sample is recycled and the reference cleared before the message goes back to the
            // pool, so a reused message never carries an old sample.
            stylus.stylus = null;
            StylusMessage.POOL.release(stylus);
        }
    }
}
