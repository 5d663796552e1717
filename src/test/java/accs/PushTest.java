/*
 * Robolectric tests of push start-up, activity rebinding, foreground and background state
 * broadcasts, recovery after a lost link, and the receiver binder probe. Each call the push layer
 * makes is recorded as a string in ALog.asked. The tests read those strings through asked(), which
 * first waits for the main looper and the executor. Failures are injected through static fields on
 * AccsManager and IpcProxyFactory, and DeviceUtil.recoverListener turns listener recovery on or
 * off. reset() restores all three before every test.
 */
package accs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.taobao.accs.AccsException;
import com.taobao.accs.IAppReceiver;
import com.taobao.accs.client.GlobalClientInfo;
import com.taobao.accs.data.MsgDistributeService;
import com.taobao.accs.init.Launcher_InitAccs;
import com.taobao.accs.utl.ALog;
import com.taobao.aranger.exception.IPCException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import accs.init.InitAccsTask;
import accs.receiver.ReceiverHost;
import accs.receiver.RemoteReceiverService;
import accs.receiver.StateChangeReceiver;
import push.client.accs.AccsManager;
import push.client.accs.thread.ExecutorUtil;
import push.client.accs.util.DeviceUtil;
import push.client.ipc.IpcProxyFactory;
import remote.service.message.binder.IReceiverBinder;
import support.Screens;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // These are statics, so a value left by one test would leak into the next test in the same
        // JVM.
        DeviceUtil.recoverListener = true;
        AccsManager.failure = null;
        IpcProxyFactory.failure = null;
    }

    /** What the push stand-in was asked once the background work is done. */
    private static List<String> asked() throws Exception {
        // Drains the main looper first, because broadcasts and lifecycle callbacks land there
        // before they queue background work.
        Screens.idle();
        // Blocks until an empty task, queued behind any pending executor work, has run.
        ExecutorUtil.executor.submit(() -> { }).get();
        // Copies before clearing, so the returned list keeps its entries and the next call starts
        // from an empty record.
        List<String> asked = new ArrayList<>(ALog.asked);
        ALog.asked.clear();
        return asked;
    }

    private List<String> broadcast(String action) throws Exception {
        // Discards earlier calls so the result holds only what this broadcast caused.
        asked();
        app.sendBroadcast(new Intent(action));
        return asked();
    }

    @Test
    public void startRecoversListenersRegistersBindsThenStartsTasksUnlessRefused() throws Exception {
        // Without a reset, the first read holds what the application's own start-up ran under
        // Robolectric.
        List<String> start = asked();
        assertTrue(start.containsAll(Arrays.asList("recover listener default", "register", "registered token",
                "bindApp com.ixrotor.client@android", "task manager start")));
        // Only the order of recovery before register is pinned; the other steps just have to
        // appear.
        assertTrue(start.indexOf("recover listener default") < start.indexOf("register"));

        DeviceUtil.recoverListener = false;
        // Re-runs the init task by hand, now with listener recovery switched off.
        new InitAccsTask(new Launcher_InitAccs(app)).run();
        assertFalse(asked().contains("recover listener default"));

        DeviceUtil.recoverListener = true;
        AccsManager.failure = new AccsException("offline");
        new InitAccsTask(new Launcher_InitAccs(app)).run();
        // With bindApp failing, only recovery and the error logged under the Launcher_InitAccs tag
        // are recorded, so no register or task start follows the failure.
        assertEquals(Arrays.asList("recover listener default",
                "Launcher_InitAccs: bindApp com.taobao.accs.AccsException: offline"), asked());
    }

    @Test
    public void activitiesStartingAndStoppingRebindTheApp() throws Exception {
        asked();
        // setup() takes the activity through create, start and resume, which triggers one bindApp.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Arrays.asList("bindApp com.ixrotor.client@android"), asked());
        AccsManager.failure = new AccsException("offline");
        activity.pause().stop();
        // The stop path binds again and logs its failure under a different launcher tag.
        assertEquals(Arrays.asList("Launcher_CrossActivityStopped: bindApp com.taobao.accs.AccsException: offline"), asked());
    }

    @Test
    public void stateBroadcastsRecordTheStateAndSendFrames() throws Exception {
        // The first state broadcast creates the IConnection proxy, sets state 1, asks for a host
        // and sends a foreground frame.
        assertEquals(Arrays.asList("proxy IConnection at com.taobao.accs.ChannelService", "remote setForeBackState[1]", "remote getHost[null]", "remote send[foreground frame]",
                "ReceiverHost: send foreground state frame"), broadcast("com.taobao.accs.ACTION_STATE_FORE"));
        asked();
        app.sendBroadcast(new Intent("com.taobao.accs.ACTION_STATE_FORE").putExtra("state", false));
        // No proxy line appears, so the proxy from the previous broadcast is reused. With the
        // state extra false, only the state call is made and no frame is sent.
        assertEquals(Arrays.asList("remote setForeBackState[1]"), asked());
        assertEquals(Arrays.asList("remote setForeBackState[0]"), broadcast("com.taobao.accs.ACTION_STATE_BACK"));
        // BACK sets 0 without a frame; DEEPBACK sets 2 and sends a background frame.
        assertEquals(Arrays.asList("remote setForeBackState[2]", "remote getHost[null]", "remote send[background frame]",
                "ReceiverHost: send background state frame"), broadcast("com.taobao.accs.ACTION_STATE_DEEPBACK"));

        IpcProxyFactory.failure = new IPCException("process gone");
        List<String> failed = broadcast("com.taobao.accs.ACTION_STATE_BACK");
        // When the proxy cannot be built, the state call falls back to a local connection before
        // the IPC error is handled. Index 0 is skipped.
        assertEquals(Arrays.asList("local connection default", "handle IPC exception"), failed.subList(1, 3));
        // The next BACK goes straight to the local connection with no proxy attempt, so the
        // fallback persists.
        assertEquals(Arrays.asList("local state 0"), broadcast("com.taobao.accs.ACTION_STATE_BACK"));

        new StateChangeReceiver(new ReceiverHost(app, "t")).onReceive(app, new Intent());
        // An intent without an action is logged as a receive error instead of being thrown.
        assertTrue(asked().get(0).startsWith("ReceiverHost: on receive action error"));
    }

    @Test
    public void lostLinkRestoresReceiversOnANewProxyThenReplacesTheConnection() throws Exception {
        IAppReceiver agoo = (id, data) -> { };
        // Sets the Agoo receiver so the restore step has one to re-register.
        GlobalClientInfo.mAgooAppReceiver = agoo;
        asked();
        GlobalClientInfo.getInstance(app).getAppReceiver().put("extra", agoo);
        List<String> restored = broadcast("com.taobao.aranger.DISCONNECT");
        // A lost link first builds an IGlobalClientInfoService proxy and restores the Agoo
        // receiver before anything else.
        assertEquals(Arrays.asList("proxy IGlobalClientInfoService at com.taobao.accs.ChannelService", "remote setRemoteAgooAppReceiver[" + agoo + "]"), restored.subList(0, 2));
        // Every receiver in the app receiver map, including the one added here, is registered
        // again on the new proxy.
        assertTrue(restored.contains("remote setRemoteAppReceiver[extra, " + agoo + "]"));
        // The restore ends by recovering listeners, building a new IConnection proxy and starting
        // it.
        assertEquals(Arrays.asList("recover listener default", "proxy IConnection at com.taobao.accs.ChannelService", "remote start"), restored.subList(restored.size() - 3, restored.size()));

        IpcProxyFactory.failure = new IPCException("process gone");
        List<String> failed = broadcast("com.taobao.aranger.DISCONNECT");
        // Here the IPC error is handled before the switch to a local connection, the reverse of
        // the state-broadcast order.
        assertEquals(Arrays.asList("handle IPC exception", "local connection default"), failed.subList(1, 3));
    }

    @Test
    public void probeHandsItsWorkToTheExecutorAndAnswersAlive() throws Exception {
        // Creates the service and takes the binder it returns from onBind.
        IReceiverBinder binder = (IReceiverBinder) Robolectric.buildService(RemoteReceiverService.class).create().get().onBind(new Intent());
        assertTrue(binder.isAlive());
        asked();
        binder.probe();
        // probe() logs its start and hands the rest to the executor, which asked() waits for.
        assertEquals("ServiceImpl: ReceiverImpl probeTaoBao begin......messageServiceBinder [probe]", asked().get(0));
        // The probe ends by starting MsgDistributeService.
        assertEquals(MsgDistributeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
