package org.elasticsearch.benchmark.routing.allocation.generated;

/**
 * Root of the AllocationBenchmark_jmhType state hierarchy. No benchmark class is part of this
 * project, so it extends nothing.
 */
public class AllocationBenchmark_jmhType_B1 {

}
