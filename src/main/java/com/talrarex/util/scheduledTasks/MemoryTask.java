/*
 * Task defined fully in memory: the constructor captures the class, method name, argument types
 * and values, and the key serves as both id and name. Its hooks only log the start and the end.
 */
package com.talrarex.util.scheduledTasks;

import org.apache.log4j.Logger;

/**
 * Zadanie jednorazowe, nie zapisywane w bazie (identyfikowane kluczem).
 */
public class MemoryTask extends AbstractTask {

	private static Logger log = Logger.getLogger(MemoryTask.class);

	private final String key;
	private final Class<?> type;
	private final String methodName;
	private final TaskMethodArgs args;

	public MemoryTask(String key, Class<?> type, String methodName, Class<?>[] argTypes, Object[] args) {
		this.key = key;
		this.type = type;
		this.methodName = methodName;
		this.args = new TaskMethodArgs(argTypes, args);
	}

	@Override
	protected void beforeExecute() {
		log.info("Start zadania " + key);
	}

	@Override
	protected void afterExecute(Object result, Throwable error) {
		log.info("Koniec zadania " + key + (error == null ? "" : " z błędem: " + error));
	}

	@Override
	protected String getClassName() {
		// The class is passed as an object, but run loads it again by this name through
		// PlusClassLoader.
		return type.getName();
	}

	@Override
	protected String getMethodName() {
		return methodName;
	}

	@Override
	protected TaskMethodArgs getTaskArguments() {
		return args;
	}

	@Override
	public String getId() {
		return key;
	}

	@Override
	public String getName() {
		return key;
	}
}
