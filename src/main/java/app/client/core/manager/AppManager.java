/*
 * Singleton lifecycle observer. Created and destroyed activities are added to and removed from a
 * list, and exit() uses that list to finish them all before killing the process. Every activity
 * start and stop hands a new launcher task to ExecutorUtil. It only sees activities once it is
 * registered as the application's ActivityLifecycleCallbacks.
 */
package app.client.core.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import com.taobao.accs.init.Launcher_CrossActivityStarted;
import com.taobao.accs.init.Launcher_CrossActivityStopped;

import accs.init.CrossActivityStartedTask;
import accs.init.CrossActivityStoppedTask;
import push.client.accs.thread.ExecutorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，退出时全部关闭并结束进程；页面启动和停止时重新绑定推送
 */
public final class AppManager implements Application.ActivityLifecycleCallbacks {

    private static final AppManager INSTANCE = new AppManager();
    /**
     * Holds activities from onCreate until onDestroy, in creation order; lifecycle callbacks,
     * which run on the main thread, change it.
     */
    public final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void exit() {
        // Iterates over a copy, so the list can change during the loop without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // The process is killed right after finish() is requested, so activities may never run
        // onDestroy.
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Fires on every start, including switches between this app's own screens, so one task is
        // queued per start.
        ExecutorUtil.execute(new CrossActivityStartedTask(new Launcher_CrossActivityStarted()));
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Moving from screen A to screen B queues a started task for B and then a stopped task for
        // A, because the platform runs B's onStart before A's onStop.
        ExecutorUtil.execute(new CrossActivityStoppedTask(new Launcher_CrossActivityStopped()));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
