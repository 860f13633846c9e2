/*
 * Checks that setupTrialMutexUpdater works as a lock on a fresh state: 0 to 1 succeeds once, fails
 * while held, and succeeds again after a reset to 0.
 */
package org.elasticsearch.benchmark.routing.allocation.generated;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AllocationBenchmark_jmhTypeTest {

    @Test
    void trialSetupMutexIsTakenOnceAndRefusedWhileHeld() {
        AllocationBenchmark_jmhType state = new AllocationBenchmark_jmhType();

        assertTrue(AllocationBenchmark_jmhType_B2.setupTrialMutexUpdater.compareAndSet(state, 0, 1));
        assertFalse(AllocationBenchmark_jmhType_B2.setupTrialMutexUpdater.compareAndSet(state, 0, 1));

        AllocationBenchmark_jmhType_B2.setupTrialMutexUpdater.set(state, 0);
        assertTrue(AllocationBenchmark_jmhType_B2.setupTrialMutexUpdater.compareAndSet(state, 0, 1));
    }
}
