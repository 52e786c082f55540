/*
 * When run, posts a new pipeline step for the target pipeline to that pipeline's event sink.
 */
package max;

public final class DeferredPersistTask implements Runnable {
    public final CallPipeline target;

    @Override
    public void run() {
        this.target.eventSink.post(new PipelineStep(this.target));
    }

    public DeferredPersistTask(CallPipeline callPipeline) {
        this.target = callPipeline;
    }
}
