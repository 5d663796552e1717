package app.web.bridge;

import com.ixrotor.client.ui.fragment.BrowserFragment;

import h.b.b.c_2;
import h.b.c.b.a_2;

public class BrowserOpenCall extends a_2 {
    public BrowserOpenCall(Object[] objects) {
        super(objects);
    }

    @Override
    public Object a(Object[] objects) {
        // Reads the stored field a rather than the argument; slot 0 must be a String and slot 1 a
        // c_2, else ClassCastException.
        return BrowserFragment.aroundBody((String) this.a[0], (c_2) this.a[1]);
    }


}
