// Stand-in for Minecraft's util/thread/ThreadExecutor (class_1255): an executor bound to one thread.
package net.minecraft;

public abstract class class_1255 implements java.util.concurrent.Executor {
	private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

	protected abstract Thread getThread();

	public boolean method_18854() { return Thread.currentThread() == getThread(); }

	/** Runs the task now on the executor's thread, else queues it for that thread. */
	@Override
	public void execute(Runnable task) {
		if (method_18854()) task.run();
		else tasks.add(task);
	}

	/** Stand-in: runs the queued tasks (the executor's thread calls this each tick). */
	public void standInRunTasks() {
		Runnable task;
		while ((task = tasks.poll()) != null) task.run();
	}
}
