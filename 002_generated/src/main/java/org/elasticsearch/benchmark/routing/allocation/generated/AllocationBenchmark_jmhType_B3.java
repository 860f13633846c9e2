package org.elasticsearch.benchmark.routing.allocation.generated;

/**
 * Declares nothing itself; the mutexes and ready flags come from AllocationBenchmark_jmhType_B2.
 */
public class AllocationBenchmark_jmhType_B3 extends AllocationBenchmark_jmhType_B2 {

}
