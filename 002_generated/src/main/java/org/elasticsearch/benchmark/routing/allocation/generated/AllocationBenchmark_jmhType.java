/*
 * Concrete class with no members of its own; all state comes from AllocationBenchmark_jmhType_B3.
 */
package org.elasticsearch.benchmark.routing.allocation.generated;

public class AllocationBenchmark_jmhType extends AllocationBenchmark_jmhType_B3 {

}
