/*
 * Abstract job node subtype that adds no members and only passes the job to its parent
 * constructor.
 */
package max;

public abstract class JobCancellingNode<J extends Job> extends JobNode<J> {
    public JobCancellingNode(J job) {
        super(job);
    }
}
