package app.web.bridge;

import com.ixrotor.client.ui.fragment.MessageFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MessageShowCall extends AroundClosure {
    public MessageShowCall(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] objects) {
        // Slot 0 must be a MessageFragment and slot 1 a JoinPoint; the call always yields null.
        MessageFragment.aroundBody((MessageFragment) this.state[0], (JoinPoint) this.state[1]);
        return null;
    }
}
