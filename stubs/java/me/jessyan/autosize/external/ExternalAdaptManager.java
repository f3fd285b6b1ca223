// Stand-in for AndroidAutoSize (me.jessyan.autosize): the table of design sizes for screens the
// app does not own, looked up by class.
package me.jessyan.autosize.external;

import java.util.HashMap;
import java.util.Map;

public class ExternalAdaptManager {
    private final Map<String, ExternalAdaptInfo> mExternalAdaptInfos = new HashMap<>();
    private boolean isRun;

    public synchronized ExternalAdaptManager addExternalAdaptInfoOfActivity(Class<?> activityClass, ExternalAdaptInfo info) {
        if (activityClass != null) {
            mExternalAdaptInfos.put(activityClass.getCanonicalName(), info);
        }
        return this;
    }

    public synchronized ExternalAdaptInfo getExternalAdaptInfoOfActivity(Class<?> activityClass) {
        if (activityClass == null) {
            return null;
        }
        return mExternalAdaptInfos.get(activityClass.getCanonicalName());
    }

    public boolean isRun() {
        return isRun;
    }

    public ExternalAdaptManager setRun(boolean run) {
        isRun = run;
        return this;
    }
}
