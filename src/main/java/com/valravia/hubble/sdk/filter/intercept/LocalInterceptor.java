/*
 * Counts how often each event id passes through and, when an id exceeds a configured count within
 * a configured time window, adds it to the shared `LimitBlacklist` and reports a limit event
 * through `CrashHandler`. The id is taken off the list once a randomized delay has elapsed.
 * Counting runs only while the local-interceptor switch is on. Per-id `Counter` objects live in a
 * `HashMap` that is touched only inside synchronized methods. This class does not drop events
 * itself; its only effect on delivery is through the blacklist.
 */
package com.valravia.hubble.sdk.filter.intercept;

import com.valravia.hubble.sdk.utils.CrashHandler;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.SwitchConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 统计相同事件Id的发送频率(这里不限制事件消息是否相同)，当频率达到最大阀值时，
 * 将该事件Id加入限流黑名单并上报，在随机延时过期后移出黑名单。
 */
public class LocalInterceptor implements IInterceptor {
    private final RealInterceptor mInterceptor;
    private final Map<String, Counter> mEventCounter;
    private final LimitBlacklist mLimitBlacklist;


    /**
     * The chain hands itself in so that `process` can pass control back to it.
     */
    LocalInterceptor(RealInterceptor realInterceptor) {
        mInterceptor = realInterceptor;
        mLimitBlacklist = LimitBlacklist.getInstance();
        mEventCounter = new HashMap<>();
    }

    @Override
    public boolean process(String eventId, Map<String, String> map, int currentIntercept) {
        if (SwitchConfig.opt(SwitchConfig.Config.LOCAL_INTERCEPTOR)) {
            calculate(eventId);
        }
        // The index is passed on unchanged because `RealInterceptor` has already advanced it. With
        // its three-entry list, the index here equals the list size, so the chain returns false.
        return mInterceptor != null && mInterceptor.process(eventId, map, currentIntercept);
    }


    /**
     * Example with `limitCount` 5 and `limitTime` 1000 ms: the sixth call passes the count rule.
     * If it comes within 1000 ms of `startTime`, the id is blacklisted and reported once, and only
     * the count resets. If it comes later, an id that is not blacklisted gets a full reset, so a
     * new window opens at its next event.
     */
    private synchronized void calculate(String eventId) {
        Counter counter = mEventCounter.get(eventId);
        if (counter == null) {
            counter = new Counter(System.currentTimeMillis(), eventId);
            mEventCounter.put(eventId, counter);
        }
        counter.increase();
        // Expiry is checked before the rules. If this id's own entry just expired, its count is
        // now 0, so the current event does not count toward a new limit.
        checkExpired();
        boolean isMatchCountRule = counter.isMatchCountRule();
        // 计算频率
        if (!isMatchCountRule) return;
        boolean inBlacklist = mLimitBlacklist.contains(eventId);
        boolean isMatchTimeRule = counter.isMatchTimeRule();
        if (!isMatchTimeRule) {
            if(inBlacklist){
                counter.resetCount();
            }else{
                counter.reset();
            }
            return;
        }
        // 是否在名单里
        if (!inBlacklist) {
            mLimitBlacklist.add(eventId);
            // The delay is measured from the window's `startTime`, not from the moment of
            // blacklisting, because `isExpired` compares against `startTime` plus `delayTime`.
            counter.randomDelayTime();
            Logger.d("CrashHandler", eventId + ":add in blacklist size =" + mLimitBlacklist.get().size());
            reportLimitEvent(eventId, counter.getStartTime(), counter.getDelayTime(),counter.limitCount,
                    counter.limitTime);
        }
        // Only the count is cleared, so `startTime` stays fixed while the id is blacklisted and
        // expiry stays anchored to it.
        counter.resetCount();
    }


    private void reportLimitEvent(String eventId, long startTime, long randomDelayTime,int limitCount, int limitTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "event_id_limit");
        map.put("limitEventId", eventId);
        map.put("startTime", String.valueOf(startTime));
        map.put("randomDelayTime", String.valueOf(randomDelayTime));
        map.put("limitCount", String.valueOf(limitCount));
        map.put("limitTime", String.valueOf(limitTime));
        CrashHandler.report(map);
    }

    // 更新黑名单，删除过期名单
    private synchronized void checkExpired() {
        // 更新黑名单
        List<String> list = mLimitBlacklist.get();
        // Removing entries while looping is allowed because the list's iterator is a snapshot. Ids
        // on the list that have no counter in this map, such as ids added through `update`, are
        // skipped and never expire here.
        if (list != null && list.size() > 0) {
            for (String eventId : list) {
                Counter counter = mEventCounter.get(eventId);
                if (counter != null) {
                    if (counter.isExpired()) {
                        counter.resetDelayTime();
                        counter.reset();
                        // `remove` also pushes the shortened list to the message manager.
                        mLimitBlacklist.remove(eventId);
                    }
                }
            }
        }
    }


    /**
     * Limits are read from `SwitchConfig` once, at construction. This class never removes
     * counters, so a config change reaches only event ids seen for the first time afterwards.
     */
    private static class Counter {
        AtomicInteger count;
        long delayTime;
        int randomDelayTimeRange;
        int limitCount;
        int limitTime;
        long startTime;
        String eventId;
        private static final int DEFAULT_DELAY_TIME = 10000;

        public Counter(long startTime, String eventId) {
            count = new AtomicInteger();
            randomDelayTimeRange = SwitchConfig.optInt(SwitchConfig.Config.LOCAL_INTERCEPTOR_DELAY_TIME_RANGE);
            limitCount = SwitchConfig.optInt(SwitchConfig.Config.LOCAL_INTERCEPTOR_LIMIT_COUNT);
            limitTime = SwitchConfig.optInt(SwitchConfig.Config.LOCAL_INTERCEPTOR_LIMIT_TIME);
            this.startTime = startTime;
            this.eventId = eventId;
        }

        void increase() {
            count.incrementAndGet();
            // A `startTime` of 0 marks a counter that was fully reset; the next event starts a new
            // window.
            if (startTime == 0l) {
                startTime = System.currentTimeMillis();
            }
            Logger.d("CrashHandler", "increase startTime:" + startTime + ",count=" + count.get());
        }

        long getStartTime() {
            return startTime;
        }

        int getCount() {
            return count.get();
        }

        void randomDelayTime() {
            // 随机生成一个延时触发时间
            delayTime = DEFAULT_DELAY_TIME;
            if (randomDelayTimeRange > 0) {
                Random random = new Random();
                // For example, a range of 5000 gives a delay between 10000 and 14999 ms.
                delayTime = DEFAULT_DELAY_TIME + random.nextInt(randomDelayTimeRange);
            }
        }

        void resetDelayTime() {
            delayTime = 0l;
        }

        long getDelayTime() {
            return delayTime;
        }

        void resetCount() {
            count.set(0);
        }

        void reset() {
            startTime = 0l;
            count.set(0);
            Logger.d("CrashHandler", "reset startTime:" + startTime + ",count=" + count.get());
        }

        boolean isExpired() {
            long currentTime = System.currentTimeMillis();
            // Example: with `startTime` 1000 and `delayTime` 12000, a current time of 13001 gives
            // a diff of 1, which counts as expired.
            long diff = currentTime - (getStartTime() + getDelayTime());
            boolean isExpired = diff > 0l;
            Logger.d("CrashHandler", "eventId=" + eventId + ", isExpired currentTime=" + currentTime + ",startTime="+startTime+",delayTime=" + delayTime + ",diff=" + diff +
                    ",isExpired=" + isExpired);
            return isExpired;
        }

        boolean isMatchCountRule() {
            // The comparison is strict, so a `limitCount` of 5 is met only on the sixth event.
            boolean isCountRule = getCount() > limitCount;
            if (!isCountRule) return false;
            return isCountRule;
        }

        boolean isMatchTimeRule() {
            // The window is inclusive: an event exactly `limitTime` ms after the start still
            // matches.
            return (System.currentTimeMillis() - getStartTime()) <= limitTime;
        }
    }

}
