/*
 * run calls beforeExecute, loads the class named by getClassName through PlusClassLoader, finds
 * the public method matching the argument types and invokes it. It then passes the result or error
 * to afterExecute. Only after that does it publish an immutable Status and release the latch, so
 * awaitCompletion returns true only once status holds the outcome. Subclasses supply the class,
 * method, arguments and hooks.
 */
package com.talrarex.util.scheduledTasks;

import com.talrarex.util.classLoader.PlusClassLoader;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Zadanie wywołujące metodę klasy (statyczną albo na nowej instancji) z podanymi argumentami.
 */
public abstract class AbstractTask implements Runnable {

	private static Logger log = Logger.getLogger(AbstractTask.class);

	/**
	 * Stan wykonania zadania.
	 */
	public static class Status {
		private final boolean finished;
		private final Object result;
		private final Throwable error;

		Status(boolean finished, Object result, Throwable error) {
			this.finished = finished;
			this.result = result;
			this.error = error;
		}

		public boolean isFinished() {
			return finished;
		}

		public boolean isSuccess() {
			return finished && error == null;
		}

		public Object getResult() {
			return result;
		}

		public Throwable getError() {
			return error;
		}
	}

	private final CountDownLatch completion = new CountDownLatch(1);
	/**
	 * Volatile and replaced as a whole, so other threads see either the initial unfinished status
	 * or the final one.
	 */
	private volatile Status status = new Status(false, null, null);

	protected abstract void beforeExecute();

	protected abstract void afterExecute(Object result, Throwable error);

	protected abstract String getClassName();

	protected abstract String getMethodName();

	protected abstract TaskMethodArgs getTaskArguments();

	public abstract Object getId();

	public abstract String getName();

	@Override
	public void run() {
		Object result = null;
		Throwable error = null;
		try {
			beforeExecute();
			TaskMethodArgs args = getTaskArguments();
			// Any failure from here on, including one in beforeExecute, is caught as the error;
			// exceptions thrown by the invoked method arrive wrapped in InvocationTargetException.
			Class<?> type = new PlusClassLoader().forName(getClassName());
			Method method = type.getMethod(getMethodName(), args.getTypes());
			// An instance method needs a public no-argument constructor, and each run gets a new
			// object.
			Object target = Modifier.isStatic(method.getModifiers()) ? null : type.newInstance();
			result = method.invoke(target, args.getValues());
		} catch (Throwable t) {
			error = t;
			log.error("Zadanie " + getId() + " zakończyło się błędem", t);
		}
		try {
			afterExecute(result, error);
		} catch (RuntimeException e) {
			log.error("Błąd po wykonaniu zadania " + getId(), e);
		} finally {
			// Done in finally, so status and latch are set even when afterExecute throws something
			// other than a RuntimeException.
			status = new Status(true, result, error);
			completion.countDown();
		}
	}

	/**
	 * Czeka na zakończenie zadania; false, gdy czas minął (albo wątek przerwano).
	 */
	public boolean awaitCompletion(long timeout, TimeUnit unit) {
		try {
			return completion.await(timeout, unit);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that await cleared.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public Status getStatus() {
		return status;
	}
}
