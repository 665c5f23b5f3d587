/* Stand-in for the Folia API (interface only; the stand-in server is not Folia): a scheduled task. */
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {

    /**
     * Returns nothing in this stub, unlike Folia, whose cancel reports a CancelledState.
     */
    void cancel();
}
