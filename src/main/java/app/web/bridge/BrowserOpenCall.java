package app.web.bridge;

import com.ixrotor.client.ui.fragment.BrowserFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BrowserOpenCall extends AroundClosure {
    public BrowserOpenCall(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] objects) {
        // Reads the stored state rather than the argument; slot 0 must be a String and slot 1 a
        // JoinPoint, else ClassCastException.
        return BrowserFragment.aroundBody((String) this.state[0], (JoinPoint) this.state[1]);
    }


}
