/*
 * Holds volatile int fields for setup and teardown at trial, iteration and invocation level, and
 * volatile readiness flags for the same three levels. A static AtomicIntegerFieldUpdater per int
 * field lets those fields be changed atomically, for example by compare-and-set, without wrapping
 * each one in an AtomicInteger object.
 */
package org.elasticsearch.benchmark.routing.allocation.generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class AllocationBenchmark_jmhType_B2 extends AllocationBenchmark_jmhType_B1 {

    /**
     * These must stay volatile int fields. AtomicIntegerFieldUpdater.newUpdater checks the type
     * and modifier by reflection and rejects any other kind of field.
     */
    public volatile int setupTrialMutex;
    public volatile int tearTrialMutex;
    public volatile int setupIterationMutex;
    public volatile int tearIterationMutex;
    public volatile int setupInvocationMutex;
    public volatile int tearInvocationMutex;

    /**
     * Volatile, so a write by one thread is visible to later reads from other threads.
     */
    public volatile boolean readyTrial;
    public volatile boolean readyIteration;
    public volatile boolean readyInvocation; 

    /**
     * Each updater is static and shared by all instances, and acts on whichever instance is passed
     * to it. The string must match the field name exactly, or class initialization fails.
     */
    public static final AtomicIntegerFieldUpdater<AllocationBenchmark_jmhType_B2> setupTrialMutexUpdater 
      = AtomicIntegerFieldUpdater.newUpdater(AllocationBenchmark_jmhType_B2.class, "setupTrialMutex");
    public static final AtomicIntegerFieldUpdater<AllocationBenchmark_jmhType_B2> tearTrialMutexUpdater 
      = AtomicIntegerFieldUpdater.newUpdater(AllocationBenchmark_jmhType_B2.class, "tearTrialMutex");
    public static final AtomicIntegerFieldUpdater<AllocationBenchmark_jmhType_B2> setupIterationMutexUpdater 
      = AtomicIntegerFieldUpdater.newUpdater(AllocationBenchmark_jmhType_B2.class, "setupIterationMutex");
    public static final AtomicIntegerFieldUpdater<AllocationBenchmark_jmhType_B2> tearIterationMutexUpdater 
      = AtomicIntegerFieldUpdater.newUpdater(AllocationBenchmark_jmhType_B2.class, "tearIterationMutex");
    public static final AtomicIntegerFieldUpdater<AllocationBenchmark_jmhType_B2> setupInvocationMutexUpdater 
      = AtomicIntegerFieldUpdater.newUpdater(AllocationBenchmark_jmhType_B2.class, "setupInvocationMutex");
    public static final AtomicIntegerFieldUpdater<AllocationBenchmark_jmhType_B2> tearInvocationMutexUpdater 
      = AtomicIntegerFieldUpdater.newUpdater(AllocationBenchmark_jmhType_B2.class, "tearInvocationMutex");

}
