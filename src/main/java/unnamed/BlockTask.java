/*
 * Adapts a plain Runnable into a SchedulerTask: the long and boolean go to the superclass, run
 * calls the wrapped block, and toString labels the task by the block's class and address.
 */
package unnamed;

public final class BlockTask extends SchedulerTask
{
    public final Runnable block;
    
    public BlockTask(final Runnable block, final long n, final boolean b) {
        super(n, b);
        this.block = block;
    }
    
    @Override
    public void run() {
        this.block.run();
    }
    
    @Override
    public String toString() {
        // The label combines the block's simple class name and hex address with the inherited
        // submission time and the display form of the task context.
        return "Task[" + DebugNames.getClassSimpleName(this.block) + '@' + DebugNames.getHexAddress(this.block) + ", " + this.submissionTime + ", " + TaskModes.toDisplayString(this.taskContext) + ']';
    }
}
