package app.web.bridge;

import com.ixrotor.client.ui.fragment.MessageFragment;

import h.b.b.c_2;
import h.b.c.b.a_2;

public class MessageShowCall extends a_2 {
    public MessageShowCall(Object[] objects) {
        super(objects);
    }

    @Override
    public Object a(Object[] objects) {
        // Slot 0 must be a MessageFragment and slot 1 a c_2; the call always yields null.
        MessageFragment.aroundBody((MessageFragment) this.a[0], (c_2) this.a[1]);
        return null;
    }
}
